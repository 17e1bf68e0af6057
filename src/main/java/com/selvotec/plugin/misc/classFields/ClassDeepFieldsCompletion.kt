/*
 * Splits a delimited string such as "user.address.city" into segments and makes one
 * ClassFieldReference per segment, each covering only that segment's text. For each segment, the
 * classes come from fetchClass and are passed to calculateFieldTypes with the segments before it,
 * so each segment completes against the fields reached by the path so far. getFirstParameterType
 * is a ready-made fetchClass that uses the type of the call's first argument.
 */
package com.selvotec.plugin.misc.classFields

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences

class ClassDeepFieldsCompletion(
    private val lookupFactory: StringLiteralLookupElementFactory,
    private val fetchClass: (CompletionContext) -> List<String>?,
    private val fetchFields: (PhpClass) -> Collection<Field>,
    private val filterFields: (Field) -> Boolean,
    private val delimiter: String = ".",
) : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        val contents = target.contents
        val startOffset = target.minimumStartOffset

        var offset = startOffset
        // Empty contents still split into one empty segment, giving one reference with an empty
        // range.
        return contents.split(delimiter).map {
            // The value is copied before offset advances so that each lambda keeps its own
            // segment's start rather than the final offset.
            val currentOffset = offset
            // Skips the segment and one delimiter: for "a.bc.d" starting at 10, the ranges are
            // 10–11, 12–14 and 15–16.
            offset += it.length + delimiter.length

            ClassFieldReference(
                target,
                TextRange(currentOffset, currentOffset + it.length),
                lookupFactory,
                context,
                {
                    // The prefix is measured from the start of contents; for segment "d" above, 15
                    // − 10 = 5 gives "a.bc.", the path before it.
                    fetchClass(context)?.let { classes ->
                        calculateFieldTypes(
                            context,
                            classes,
                            contents.substring(0, currentOffset - target.minimumStartOffset)
                        )
                    }
                },
                fetchFields,
                filterFields
            )
        }
    }

    private fun calculateFieldTypes(context: CompletionContext, classes: List<String>, fields: String): List<String>? {
        // The prefix ends in the delimiter, so "a.bc." splits to [a, bc, ""] and the blank entry
        // is dropped; the first segment's empty prefix becomes an empty list.
        val splitFields = fields.split(delimiter).filter { it.isNotBlank() }

        return calculateFieldTypes(context, classes, splitFields)
    }

    companion object {
        /**
         * Gives null when argument 0 is missing or not a typed PHP element; otherwise its type is
         * converted in the context's project.
         */
        val getFirstParameterType: (CompletionContext) -> List<String>? =
            { context: CompletionContext ->
                (context.getParameter(0) as? PhpTypedElement)?.type?.let {
                    it.getConvertedTypes(
                        context.project
                    )
                }
            }
    }
}
