/*
 * Splits a target's string contents on single spaces and returns one CssClassLiteralReference per
 * word. Offsets start at the target's minimumStartOffset.
 */
package com.selvotec.plugin.css

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.lorlalin.plugin_pack.linkedListOf

class CssClassReferences : StringReferences {
    override fun references(
        context: CompletionContext,
        target: CompletionTarget
    ): List<PsiReference> {
        val result = linkedListOf<PsiReference>()

        var start = target.minimumStartOffset
        // Example: contents "a bc" at offset 1 give ranges 1..2 and 3..5. The +1 skips the space.
        for (it in target.contents.split(' ')) {
            result.add(CssClassLiteralReference(target, TextRange(start, start + it.length)))

            start += it.length + 1
        }

        return result
    }

    companion object {
        /**
         * One shared instance, reused by Css and the custom-config contributor.
         */
        val INSTANCE = CssClassReferences()
    }
}
