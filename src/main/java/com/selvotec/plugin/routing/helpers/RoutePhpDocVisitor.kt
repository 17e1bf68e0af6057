/*
 * Scans PhpDoc comments for @routeNamespace, @routePrefix and @routeUrlPrefix tags and keeps the
 * string argument of each in public fields for the caller to read after visiting. Only
 * PhpDocComment elements are inspected; any other element passes straight to the base visitor.
 */
package com.selvotec.plugin.routing.helpers

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.routing.models.Url

internal class RoutePhpDocVisitor : PsiElementVisitor() {
    var namespace: String? = null
    var prefix: String? = null
    var urlPrefix: Url = Url.EMPTY

    override fun visitElement(element: PsiElement) {
        if (element is PhpDocComment) {
            val foundElements = element.getTagElementsByName("@routeNamespace")
            // Tags without a string literal are skipped; when several tags exist, the last one
            // wins, in this loop and the two below.
            for (e in foundElements) {
                val stringExpression = PsiTreeUtil.findChildOfType(e, StringLiteralExpression::class.java)
                if (stringExpression != null) {
                    namespace = stringExpression.contents.replace('/', '\\').getNormalizedNamespace()
                }
            }

            val foundPrefixElements = element.getTagElementsByName("@routePrefix")
            for (e in foundPrefixElements) {
                val stringExpression = PsiTreeUtil.findChildOfType(e, StringLiteralExpression::class.java)
                if (stringExpression != null) {
                    prefix = stringExpression.contents
                }
            }

            val foundUrlPrefixElements = element.getTagElementsByName("@routeUrlPrefix")
            for (e in foundUrlPrefixElements) {
                val stringExpression = PsiTreeUtil.findChildOfType(e, StringLiteralExpression::class.java)
                if (stringExpression != null) {
                    urlPrefix = Url.create(stringExpression.contents)
                }
            }

            if (namespace == null && prefix == null && urlPrefix == Url.EMPTY) {
                super.visitElement(element)
            }
        }

        super.visitElement(element)
    }
}
