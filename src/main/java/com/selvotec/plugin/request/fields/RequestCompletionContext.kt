/*
 * Holds the receiver type, PSI elements and typed key for one request-field lookup, and chooses a
 * completion strategy from the first converted type that looks like a real class name.
 */
package com.selvotec.plugin.request.fields

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.looksLikeARealClassFqn

class RequestCompletionContext(
    val type: PhpType,
    val element: PsiElement,
    val completionElement: PsiElement,
    val currentText: String,
) {
    val requestClassFqn: String? by lazy {
        type.getConvertedTypes(element.project)
            .firstOrNull { it.looksLikeARealClassFqn() }
    }

    val fieldCompletion: FieldsCompletion? get() = when {
        // Without such a class, only a typed PHP element falls back to array-index completion;
        // anything else gets no completion at all.
        requestClassFqn == null -> if (element is PhpTypedElement) ArrayIndexRequestFieldsCompletion else null
        requestClassFqn == "\\Illuminate\\Support\\ValidatedInput" -> ArrayIndexRequestFieldsCompletion
        else -> RequestFields
    }
}
