/*
 * Resolves Eloquent info from the enclosing class's named field. It reads the field's default
 * value as a string and treats that string as a model class name within the element's project, and
 * any missing step yields null.
 */
package com.selvotec.plugin.eloquent.wrappers

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo

class CurrentClassFieldEloquentInfoWrapper(
    private val element: PsiElement?,
    private val fieldName: String,
) : EloquentInfoWrapper() {
    override fun eloquentInfo(): EloquentInfo? {
        val phpClass = PsiTreeUtil.getParentOfType(element, PhpClass::class.java) ?: return null
        // Tries the lookup with the second argument false and then true, using the first field
        // found.
        val field = phpClass.findFieldByName(fieldName, false)
            ?: phpClass.findFieldByName(fieldName, true)
            ?: return null
        val value = field.defaultValue.getStringValue() ?: return null
        val modelFqn = value.value ?: return null
        val project = element?.project ?: return null

        return modelFqn.eloquentInfo(project)
    }
}
