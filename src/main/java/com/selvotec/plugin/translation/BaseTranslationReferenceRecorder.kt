/*
 * A completion callback that stores the reference element of a translation completion and sets the
 * shared flag to true. Other completion kinds leave both references untouched.
 */
package com.selvotec.plugin.translation

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.translation.completion.TranslationCompletion
import java.util.concurrent.atomic.AtomicReference

class BaseTranslationReferenceRecorder(private val registered: AtomicReference<Boolean?>, private val element: AtomicReference<PsiElement?>) :
    (CompletionContext, StringCompletion) -> Unit {
    override fun invoke(context: CompletionContext, completion: StringCompletion) {
        // A later translation completion overwrites the element stored by an earlier one.
        if (completion is TranslationCompletion) {
            element.set(context.referenceElement)
            registered.set(true)
        }
    }
}
