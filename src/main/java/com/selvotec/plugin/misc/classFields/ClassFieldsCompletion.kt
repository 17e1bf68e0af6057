/*
 * The simplest variant: one reference over the target's default range, with fetchClass passed
 * through unchanged. Fields come straight from the classes that fetchClass names, with no path of
 * earlier fields followed.
 */
package com.selvotec.plugin.misc.classFields

import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences

class ClassFieldsCompletion(
    private val lookupFactory: StringLiteralLookupElementFactory,
    private val fetchClass: (CompletionContext) -> List<String>?,
    private val fetchFields: (PhpClass) -> Collection<Field>,
    private val filterFields: (Field) -> Boolean,
) : StringReferences {
    /**
     * Unlike the deep variants, this does not wrap fetchClass, so the classes searched never
     * depend on other text in the string or array.
     */
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        return listOf(
            ClassFieldReference(
                target,
                target.defaultRange,
                lookupFactory,
                context,
                fetchClass,
                fetchFields,
                filterFields
            )
        )
    }
}
