/*
 * Describes a relation backed by a PHP method and a field. It derives the target model, the model
 * info and multiplicity from the field's declared type. Key info comes from scanning the method
 * body through `EloquentRelationMeta`, using the owning model's primary key as the fallback.
 */
package com.selvotec.plugin.eloquent.meta.relation

import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.isPrimitive
import com.selvotec.plugin.common.looksLikeARealClassFqn
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.isEloquentModel
import com.selvotec.plugin.eloquent.meta.EloquentModelMeta

class PsiEloquentRelation(override val name: String, val method: Method, val field: Field) : EloquentRelation {
    val type: PhpType get() = this.field.type

    /**
     * Strips an array suffix from each type, e.g. "\App\Post[]" becomes "\App\Post". It skips
     * primitives, non-class strings, Support Collection and helper types, and returns the first
     * type that is an Eloquent model, with slashes turned into backslashes and the namespace
     * normalised.
     */
    override fun modelClassFqn(): Fqn? = type.types.asSequence()
        .map { it.removeSuffix("[]") }
        .firstNotNullOfOrNull {
            if (isPrimitive(it) || !it.looksLikeARealClassFqn()) return@firstNotNullOfOrNull null
            if (it.startsWith("\\Illuminate\\Support\\Collection") || EloquentSpecificClasses.isHelperFqn(it))
                return@firstNotNullOfOrNull null
            if (it.isEloquentModel(method.project)) Fqn(it.replace('/', '\\').getNormalizedNamespace()) else null
        }

    /**
     * Unlike `modelClassFqn`, array suffixes are kept, and the first non-primitive type with known
     * info wins.
     */
    override fun classInfo(): EloquentInfo? = type.types.firstNotNullOfOrNull {
        if (isPrimitive(it)) return@firstNotNullOfOrNull null
        else it.eloquentInfo(method.project)
    }

    /**
     * Any type ending in "[]" marks the relation as many-valued.
     */
    override fun isMulti(): Boolean = type.types.any { it.endsWith("[]") }
    override fun relationMethodInfo(eloquentModelMeta: EloquentModelMeta): EloquentRelationMethodInfo? {
        // The primary key lambda is evaluated only when an outside relation needs its local field.
        return EloquentRelationMeta.getRelationMethodInfo(method) { eloquentModelMeta.primaryKey }
    }
}
