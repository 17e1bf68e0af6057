/*
 * Builds and implements references for a rule parameter naming an Eloquent model or table,
 * optionally followed by a field name. getReferences splits the rule string at commas and produces
 * model and table references over the class short name, plus field references over the next
 * segment when one exists. The model reference keeps fullBegin at the start of the whole class
 * text, so resolve, rename and completion can tell the namespace prefix from the short name.
 */
package com.selvotec.plugin.validation.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.fullRename
import com.selvotec.plugin.common.helpers.getAllEloquentModelFqn
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.references.RangedStringReference
import com.selvotec.plugin.eloquent.database.completions.TableFieldReference
import com.selvotec.plugin.eloquent.database.completions.TableNameReference
import com.selvotec.plugin.eloquent.references.EloquentFieldReference
import com.selvotec.plugin.eloquent.references.fieldFetchers.RealFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.EloquentClassNameWrapper
import icons.LaravelIcons
import kotlin.math.max

class EloquentModelValidationRuleParameterReference(
    literal: StringLiteralExpression,
    private val fullBegin: Int,
    begin: Int,
    end: Int,
) :
    RangedStringReference(literal, begin, end) {

    companion object {
        fun getReferences(
            literal: StringLiteralExpression,
            ruleString: String,
            begin: Int,
            offset: Int,
        ): List<PsiReference> {
            // Rejects the rule when its first comma comes before offset, so the class must be the
            // first parameter after offset; with no comma the class runs to the end.
            val end = ruleString.indexOf(',').takeIf { it != -1 }?.also { if (it < offset) return emptyList() }
                ?: ruleString.length
            // Example: for exists:App\Models\User,email with offset 6 at the ':', end is 22 and
            // the last backslash is at 17, so the short name User spans begin+18 to begin+22.
            val namespace = ruleString.lastIndexOf('\\', end)

            val references = listOf<PsiReference>(
                EloquentModelValidationRuleParameterReference(literal, begin + offset + 1, begin + max(namespace, offset) + 1, begin + end),
                TableNameReference(literal, begin + max(namespace, offset) + 1, begin + end)
            )

            // Without a comma no field segment follows, so only the model and table references are
            // returned.
            if (end == ruleString.length) return references

            val index = ruleString.indexOf(',', end + 1)
            val secondEnd = index.takeIf { it != -1 } ?: ruleString.length

            // In the example this is App\Models\User, and the field references cover email,
            // begin+23 to begin+28.
            val tableOrClass = ruleString.substring(offset + 1, end)

            return references + listOf(
                EloquentFieldReference(PhpStringLiteralTarget(literal), EloquentClassNameWrapper(tableOrClass, literal.project), TextRange(begin + end + 1, begin + secondEnd), RealFieldsFetcher, EmptyDuplicateFinder.INSTANCE),
                TableFieldReference(literal, tableOrClass, begin + end + 1, begin + secondEnd)
            )
        }
    }


    override fun resolve(): PsiElement? {
        // Subtracting 1 moves the element-relative offsets into contents, which lacks the opening
        // quote, and the full qualified name is looked up.
        return PhpIndex.getInstance(literal.project).getClassByFQNFiltered(
            literal.contents.substring(fullBegin - 1, end - 1)
        )
    }

    override fun getCanonicalText() = "Eloquent model"

    override fun handleElementRename(newElementName: String): PsiElement {
        literal.fullRename(
            literal.contents.let {
                // Only the short name between begin and end is swapped, so the namespace prefix
                // written in the string stays.
                it.take(begin - 1) + newElementName + it.substring(end - 1)
            }
        )

        return literal
    }

    override fun getVariants() =
        (
            if (fullBegin != begin) {
                // With a typed namespace, only models under it are offered, shown with that prefix
                // removed to match the text the reference covers.
                val namespace = literal.contents.substring(fullBegin - 1, begin - 1).getNormalizedNamespace()
                PhpIndex.getInstance(literal.project).getAllEloquentModelFqn()
                    .filter { it.value.startsWith(namespace) }
                    .map { it.removePrefix(namespace).presentableFqn }
            } else {
                // Without a namespace prefix every Eloquent model is offered by its presentable
                // qualified name.
                PhpIndex.getInstance(literal.project).getAllEloquentModelFqn().map { it.presentableFqn }
            }
        )
            .map { SimpleLookup(it, LaravelIcons.validation) }
            .toTypedArray()
}
