/*
 * Walks a PHP PSI tree and passes each variable-like name to the callback, with its element and a
 * write flag. It reports plain variables, names in @var or @type doc tags, and the keys or string
 * values of the array given to exceptProps. Function bodies are not entered, and whitespace and
 * comments are skipped.
 */
package com.selvotec.plugin.blade.variables

import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.helpers.getStaticStringValue

class VariablesCollectVisitor(
    private val visitor: (name: String, element: PsiElement, isAssignOp: Boolean) -> Unit,
) : PsiRecursiveElementWalkingVisitor() {
    override fun visitElement(element: PsiElement) {
        when (element) {
            is Function -> {
                // Returning before super ends the walk at a function, so its parameters and locals
                // are never reported.
                return
            }

            is Variable -> {
                visitor(element.name, element, element.isWriteAccess(false))
            }

            is PhpDocVariable -> {
                PsiTreeUtil.getParentOfType(element, PhpDocTag::class.java)?.let { tag ->
                    val tagName = tag.name
                    // Doc variables under other tags, such as @param, are ignored.
                    if ((tagName == "@var" || tagName == "@type")) {
                        visitor(element.name, element, false)
                    }
                }
            }

            is MethodReference -> {
                if (element.name == "exceptProps") {
                    processProps(element)
                }
            }
        }
        // Children are visited in every case except Function, so variables inside an exceptProps
        // array are also reported as variables.
        super.visitElement(element)
    }

    override fun visitWhiteSpace(space: PsiWhiteSpace) {
        // do nothing
    }

    override fun visitComment(comment: PsiComment) {
        // do nothing
    }

    private fun processProps(propsMethod: MethodReference) {
        if (propsMethod.parameters.isEmpty()) return
        // Only a literal array in the first argument is read. For example, exceptProps(['type' =>
        // 'info', 'message']) reports type from the key and message from the bare string.
        val array = propsMethod.parameters[0] as? ArrayCreationExpression ?: return
        for (item in array.children) {
            if (item is ArrayHashElement) {
                (item.key ?: continue).getStaticStringValue()?.let {
                    visitor(it, item, false)
                }
            } else if (item is PhpPsiElement) {
                (item.firstPsiChild as? StringLiteralExpression)?.let {
                    visitor(it.contents, item, false)
                }
            }
        }
    }
}
