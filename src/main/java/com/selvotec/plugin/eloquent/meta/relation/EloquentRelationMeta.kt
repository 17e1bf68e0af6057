/*
 * Looks up relation builder calls by name and turns them into key information for a relation. The
 * first `getRelationMethodInfo` walks a method body with `EloquentRelationMethodVisitor` and hands
 * each recognised call to the second overload. That overload asks the matched `RelationMethod` to
 * build the info, supplying a local-field fallback. The registry is an immutable lowercase-keyed
 * map shared by all callers.
 */
package com.selvotec.plugin.eloquent.meta.relation

import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase

object EloquentRelationMeta {
    val allMethods get() = relationMethods.values

    /**
     * Map keys are all lowercase, so lookups ignore case; a null name finds nothing and yields
     * false or null.
     */
    fun hasMethod(name: String?): Boolean = name?.lowercase() in relationMethods
    fun getMethod(name: String?): RelationMethod? = relationMethods[name?.lowercase()]

    /**
     * Stops at the first recognised call that produces info; calls that produce null are skipped
     * and the walk continues.
     */
    fun getRelationMethodInfo(method: Method, getCurrentPrimaryKey: () -> String): EloquentRelationMethodInfo? {
        var result: EloquentRelationMethodInfo? = null
        method.acceptChildren(EloquentRelationMethodVisitor { methodReference, relationMethod ->
            result = getRelationMethodInfo(method.name, methodReference, relationMethod, getCurrentPrimaryKey)
            // Returning true tells the visitor to stop walking, so later relation calls in the
            // same body are ignored.
            result != null
        })
        // Stays null when the body has no recognised call or every recognised call returned null,
        // for example a body containing only `morphTo`.
        return result
    }

    /**
     * The fallback passed in picks the local field: for outside relations it is the current
     * model's primary key, and otherwise it is the snake-case relation name plus "_id".
     */
    fun getRelationMethodInfo(
            relationName: String,
            methodReference: MethodReference,
            relationMethod: RelationMethod,
            getCurrentPrimaryKey: () -> String
    ): EloquentRelationMethodInfo? = relationMethod.getEloquentRelationMethodInfo(methodReference) { outside ->
        if (outside) getCurrentPrimaryKey() else fromCamelToSnakeCase(relationName) + "_id"
    }

    //region base metadata
    private val relationMethods: Map<String, RelationMethod> = mapOf(
            "hasone" to UsualRelationMethod.outside("hasOne", false, 3, 2),
            "belongsto" to UsualRelationMethod.inside("belongsTo", false, 2, 3),
            "hasmany" to UsualRelationMethod.outside("hasMany", true, 3, 2),
            "belongstomany" to UsualRelationMethod.outside("belongsToMany", true, 3, 4),
            "hasonethrough" to UsualRelationMethod.outside("hasOneThrough", false, 5, 4, setOf(3, 6)),
            "hasmanythrough" to UsualRelationMethod.outside("hasManyThrough", true, 5, 4, setOf(3, 6)),
            "morphtomany" to MorphWithModelRelationMethod.outside("morphToMany", true),
            "morphone" to MorphWithModelRelationMethod.inside("morphOne", false),
            "morphmany" to MorphWithModelRelationMethod.outside("morphMany", true),
            "morphedbymany" to MorphWithModelRelationMethod.outside("morphedByMany", true),
            "morphto" to MorphRelationMethod.inside("morphTo", false)
    )
    //endregion
}
