/*
 * Turns a matched string into exactly one ViewReference, forwarding the lookup factory and the
 * string transformer and adding a flag that says whether the call comes from a Blade template.
 */
package com.selvotec.plugin.views

import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.completion.transformers.EmptyCompletionStringTransformer
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences

class ViewsFileNameReferences(
    private val alwaysRename: Boolean = false,
    private val stringLookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
    private val transformer: CompletionStringTransformer = EmptyCompletionStringTransformer,
) : StringReferences {
    /**
     * Returns exactly one view reference.
     */
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        // The flag is true only when alwaysRename is false and the receiver is the __env variable;
        // alwaysRename = true forces it to false.
        return listOf(ViewReference(context, target, stringLookupElementFactory, !alwaysRename && isInBlade(context), transformer))
    }

    private fun isInBlade(context: CompletionContext): Boolean {
        // A missing or non-Variable receiver makes the cast null, so isInBlade is false.
        val classReference = context.classReference as? Variable
        return classReference?.name == "__env"
    }

    companion object {
        val INSTANCE = ViewsFileNameReferences()
    }
}
