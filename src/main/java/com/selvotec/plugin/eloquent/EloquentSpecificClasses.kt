/*
 * Maps Laravel Eloquent classes to fully qualified names and to the per-model helper classes
 * generated under the helper namespace. Each helper name is built from the helper root, the
 * model's namespace, "\_IH_", the model's class name and a suffix: QB for query builder, C for
 * collection, CP for collection proxy. The same scheme is parsed back to recover the model name.
 * The is* checks accept the Laravel class, its contract interface, the base helper class or any
 * per-model helper of the matching suffix.
 */
package com.selvotec.plugin.eloquent

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace

object EloquentSpecificClasses {
    /**
     * Root prefix shared by every generated helper name; both the builders and the parsers below
     * depend on it.
     */
    const val helperNamespaceFqn = "\\LaravelIdea\\Helper"
    val baseBuilderFqn = Fqn("$helperNamespaceFqn\\_BaseBuilder")
    val baseCollectionFqn = Fqn("$helperNamespaceFqn\\_BaseCollection")
    const val collectionFqn = "\\Illuminate\\Support\\Collection"
    const val eloquentCollectionFqn = "\\Illuminate\\Database\\Eloquent\\Collection"
    val eloquentBuilderFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Builder")
    val eloquentBuilderInterfaceFqn = Fqn("\\Illuminate\\Contracts\\Database\\Eloquent\\Builder")
    val queryBuilderFqn = Fqn("\\Illuminate\\Database\\Query\\Builder")
    val queryBuilderInterfaceFqn = Fqn("\\Illuminate\\Contracts\\Database\\Query\\Builder")

    val eloquentScopeAttributeFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Attributes\\Scope")
    val eloquentCustomBuilderAttributeFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Attributes\\UseEloquentBuilder")
    val eloquentModelClass = Fqn("\\Illuminate\\Database\\Eloquent\\Model")

    val factoryFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Factories\\Factory")
    val hasFactoryTraitFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Factories\\HasFactory")
    val useFactoryAttributeFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Attributes\\UseFactory")
    val newAttributeClassFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Casts\\Attribute")
    const val softDeletingScope = "\\Illuminate\\Database\\Eloquent\\SoftDeletingScope"

    val observedByAttributeFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Attributes\\ObservedBy")
    val usePolicyByAttributeFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Attributes\\UsePolicy")

    val belongsToRelationFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Relations\\BelongsTo")
    val hasManyRelationFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Relations\\HasMany")
    val hasOneRelationFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Relations\\HasOne")
    val belongsToManyRelationFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Relations\\BelongsToMany")

    val morphTo = Fqn("\\Illuminate\\Database\\Eloquent\\Relations\\MorphTo")
    val morphOne = Fqn("\\Illuminate\\Database\\Eloquent\\Relations\\MorphOne")
    val morphMany = Fqn("\\Illuminate\\Database\\Eloquent\\Relations\\MorphMany")
    val morphToMany = Fqn("\\Illuminate\\Database\\Eloquent\\Relations\\MorphToMany")

    val hasOneThrough = Fqn("\\Illuminate\\Database\\Eloquent\\Relations\\HasOneThrough")
    val hasManyThrough = Fqn("\\Illuminate\\Database\\Eloquent\\Relations\\HasManyThrough")

    val migrationFqn = Fqn("\\Illuminate\\Database\\Migrations\\Migration")

    val factoryUseModelAttribute = Fqn("\\Illuminate\\Database\\Eloquent\\Factories\\Attributes\\UseModel")

    /**
     * True selects the contract interface and false selects the concrete class, for both builder
     * kinds.
     */
    fun getEloquentBuilderFqn(useInterfaces: Boolean): Fqn =
        if (useInterfaces) eloquentBuilderInterfaceFqn else eloquentBuilderFqn

    fun getQueryBuilderFqn(useInterfaces: Boolean): Fqn =
        if (useInterfaces) queryBuilderInterfaceFqn else queryBuilderFqn

    /**
     * Exact string comparison only, so a name carrying generics or written with other separators
     * does not match.
     */
    fun isQueryBuilderFqn(fqn: String): Boolean =
        fqn == queryBuilderFqn.value || fqn == queryBuilderInterfaceFqn.value

    /**
     * Null gives false; any per-model "_QB" helper also counts as an Eloquent builder.
     */
    fun isEloquentQueryBuilderFqn(fqn: String?): Boolean =
        fqn != null && (
                fqn == eloquentBuilderFqn.value || fqn == eloquentBuilderInterfaceFqn.value
                        || fqn == baseBuilderFqn.value
                        || getModelFromHelperClassFqn(fqn, "QB") != null
                )

    /**
     * Forward slashes are turned into backslashes and the namespace is normalized before the
     * helper name is built, so path-style model names work here.
     */
    fun getQueryBuilderFqn(modelFqn: String): String =
        getInnerHelperClassFqn(Fqn(modelFqn.replace('/', '\\').getNormalizedNamespace()), "QB")

    fun getQueryBuilderFqn(modelFqn: Fqn): String =
        getInnerHelperClassFqn(modelFqn, "QB")

    fun isEloquentCollectionFqn(fqn: String?): Boolean =
        fqn != null && (fqn == eloquentCollectionFqn || fqn == baseCollectionFqn.value || getModelFromHelperClassFqn(fqn, "C") != null)

    fun getCollectionFqn(modelFqn: String): String =
        getInnerHelperClassFqn(Fqn(modelFqn.replace('/', '\\').getNormalizedNamespace()), "C")

    fun getCollectionFqn(modelFqn: Fqn): String =
        getInnerHelperClassFqn(modelFqn, "C")

    fun getModelFromCollectionFqn(fqn: String): String? =
        getModelFromHelperClassFqn(fqn, "C")

    fun getModelFromQueryBuilderFqn(fqn: String): String? =
        getModelFromHelperClassFqn(fqn, "QB")

    fun getCollectionProxyFqn(modelFqn: Fqn): String =
        getInnerHelperClassFqn(modelFqn, "CP")

    /**
     * The model namespace is placed directly after the root, so each helper mirrors its model's
     * namespace inside the helper tree.
     */
    private fun getInnerHelperClassFqn(modelFqn: Fqn, addition: String): String =
        "$helperNamespaceFqn${modelFqn.namespace}\\_IH_${modelFqn.className}_$addition"

    /**
     * Plain prefix test that recognizes every helper the builders above produce.
     */
    fun isHelperFqn(fqn: String): Boolean =
        fqn.startsWith(helperNamespaceFqn)

    /**
     * The collection suffix is tried first, then the query builder suffix; anything else gives
     * null. For example "\LaravelIdea\Helper\App\_IH_User_C" becomes
     * "\Illuminate\Database\Eloquent\Collection<\App\User>".
     */
    fun transformHelperFqn(fqn: String): String? =
        getModelFromCollectionFqn(fqn)?.let { "$eloquentCollectionFqn<${it}>" }
            ?: getModelFromQueryBuilderFqn(fqn)?.let { "$eloquentBuilderFqn<${it}>" }

    /**
     * Inverse of getInnerHelperClassFqn. Example: "\LaravelIdea\Helper\App\Models\_IH_User_QB"
     * with "QB" loses its prefix and "_QB" to give "\App\Models\_IH_User", and replacing "\_IH_"
     * gives "\App\Models\User".
     */
    private fun getModelFromHelperClassFqn(fqn: String, addition: String): String? =
        if (fqn.startsWith(helperNamespaceFqn) && fqn.endsWith("_$addition"))
            /**
             * The checks above ensure both ends are present, so removeSurrounding strips them; the
             * replace acts on every "\_IH_" occurrence.
             */
            fqn.removeSurrounding(helperNamespaceFqn, "_$addition").replace("\\_IH_", "\\")
        else
            null
}
