/*
 * Finds the class that encloses a PSI element and returns that class's Eloquent info, with a
 * companion factory that starts from a completion context's reference element.
 */
package com.selvotec.plugin.eloquent.wrappers

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo

/**
 * Eloquent info of the class that encloses the given element.
 */
class CurrentClassEloquentInfoWrapper(
    private val element: PsiElement?,
) : EloquentInfoWrapper() {
    /**
     * Walks up the PSI tree to the nearest enclosing class, and gives null when there is none.
     */
    override fun eloquentInfo(): EloquentInfo? =
        PsiTreeUtil.getParentOfType(element, PhpClass::class.java)
            ?.let { it.eloquentInfo() }

    companion object {
        val FACTORY: EloquentInfoWrapperFactory = { CurrentClassEloquentInfoWrapper(it.referenceElement) }
    }
}
