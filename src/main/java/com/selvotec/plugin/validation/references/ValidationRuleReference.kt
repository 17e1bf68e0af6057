/*
 * Links a validation rule name at a given range inside a PSI element to the element the project
 * resolves for that rule, and offers the project's known rules as completion variants. Both
 * resolve and getVariants first run referenceIsCorrect. When needsAdditionalCheck is set, nothing
 * resolves or completes unless the element sits inside a PHP class that the Laravel validation
 * settings treat as request-validating.
 */
package com.selvotec.plugin.validation.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.LookupWithTextAddition
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.validation.getReferenceForRule
import com.selvotec.plugin.validation.getValidationRules

class ValidationRuleReference(private val target: CompletionTarget, private val ruleName: String, private val begin: Int,
                              private val end: Int, private val needsAdditionalCheck: Boolean = false) : PsiReference {

    override fun getElement(): PsiElement = target.element

    /**
     * begin and end are offsets relative to the element's own text, not to the file.
     */
    override fun getRangeInElement(): TextRange = TextRange(begin,end)

    override fun resolve(): PsiElement? {
        if(!referenceIsCorrect()) return null

        return element.project.getReferenceForRule(ruleName)
    }

    override fun getCanonicalText(): String = "Validation rule"

    override fun handleElementRename(newElementName: String): PsiElement? = null

    override fun bindToElement(element: PsiElement): PsiElement? = null

    override fun getVariants(): Array<Any> {
        if(!referenceIsCorrect()) return arrayOf()

        return element.project.getValidationRules()
            .map { rule-> LookupWithTextAddition(rule.name, rule.completionAddition) }
            .toTypedArray()
    }

    override fun isReferenceTo(element: PsiElement): Boolean {
        // Equality goes through resolve, so the enclosing-class check applies here as well.
        return element == resolve()
    }

    override fun isSoft(): Boolean = false

    // When required, the reference is only valid inside a request-validating class
    private fun referenceIsCorrect(): Boolean =
        !needsAdditionalCheck || PsiTreeUtil.getParentOfType(target.element, PhpClass::class.java)?.let{ target.laravelSettings().validation.isRequestValidatingClass(it) }?: false
}
