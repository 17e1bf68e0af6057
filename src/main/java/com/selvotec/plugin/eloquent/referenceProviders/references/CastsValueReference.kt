/*
 * Reference for a cast type string, used to complete and resolve cast names. Names come from the
 * string values in the default of the primitiveCastTypes field on the Eloquent model classes in
 * the index. Completion falls back to a fixed list only when none are found. Resolving goes to the
 * matching value element, or else to a castAttribute method on HasAttributes. An optional
 * predicate can turn off both resolving and completion.
 */
package com.selvotec.plugin.eloquent.referenceProviders.references

import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.ArrayValueElement
import com.selvotec.plugin.common.helpers.getStringValues
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.references.RangedReference
import com.selvotec.plugin.eloquent.EloquentSpecificClasses

class CastsValueReference(
    target: CompletionTarget,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
    private val isCorrectReference: () -> Boolean = { true }
) : RangedReference(target) {
    override fun getCanonicalText(): String {
        return "Casts value"
    }

    override fun resolve(): PsiElement? {
        if (!isCorrectReference()) return null

        val name = target.contents
        // Matching is by exact text, so "datetime" resolves to its entry, but "datetime:Y-m-d"
        // falls through to castAttribute.
        val castFromClasses = getProjectCasts().find { it.value == name }?.element
        if (castFromClasses != null) {
            return castFromClasses
        }

        // The first class by that name that has castAttribute wins. With none, the result is null.
        return PhpIndex.getInstance(target.element.project).getAnyByFQN("\\Illuminate\\Database\\Eloquent\\Concerns\\HasAttributes")
            .asSequence()
            .mapNotNull { it.findMethodByName("castAttribute") }
            .firstOrNull()
    }

    override fun getVariants(): Array<Any> {
        if (!isCorrectReference()) return arrayOf()

        val castElements = getProjectCasts()
        if (castElements.isNotEmpty()) {
            return castElements.map {
                lookupElementFactory.create(it.value, target)
            }.toTypedArray()
        }

        return getDefaultCasts().map {
            lookupElementFactory.create(it, target)
        }.toTypedArray()
    }

    private fun getProjectCasts(): List<ArrayValueElement> {
        val project = target.element.project
        return PhpIndex.getInstance(project).getClassesByFQN(EloquentSpecificClasses.eloquentModelClass.value).map {
            val arrayCreation = it.findFieldByName("primitiveCastTypes", false)?.defaultValue as? ArrayCreationExpression
            // Values from every indexed class with the model's name are merged, and duplicate
            // values are dropped, so each cast appears once.
            arrayCreation?.getStringValues()
        }.flatMap { it.orEmpty() }.distinctBy { it.value }
    }

    private fun getDefaultCasts(): List<String> {
        return listOf(
            "array",
            "bool",
            "boolean",
            "collection",
            "custom_datetime",
            "date",
            "datetime",
            "decimal",
            "double",
            "encrypted",
            "encrypted:array",
            "encrypted:collection",
            "encrypted:json",
            "encrypted:object",
            "float",
            "hashed",
            "immutable_date",
            "immutable_datetime",
            "immutable_custom_datetime",
            "int",
            "integer",
            "json",
            "object",
            "real",
            "string",
            "timestamp"
        )
    }
}
