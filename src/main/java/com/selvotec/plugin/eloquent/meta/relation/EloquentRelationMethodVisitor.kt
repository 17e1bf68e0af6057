/*
 * Walks a PSI subtree and reports each method call whose name is a known relation builder to a
 * callback that can end the walk.
 */
package com.selvotec.plugin.eloquent.meta.relation

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.jetbrains.php.lang.psi.elements.MethodReference

class EloquentRelationMethodVisitor(private val visitor: (MethodReference, RelationMethod) -> Boolean) : PsiRecursiveElementWalkingVisitor() {
    override fun visitElement(element: PsiElement) {
        if (element is MethodReference) {
            // Any other call, or an unknown name, keeps descending into children.
            val relationMethod = EloquentRelationMeta.getMethod(element.name) ?: return super.visitElement(element)
            // Children of a matched call are never visited, even when the callback returns false.
            if (visitor(element, relationMethod)) stopWalking()
        } else super.visitElement(element)
    }
}
