/*
 * Finds the Eloquent model of the Filament resource that owns the class around an element. Unlike
 * FilamentEloquentInfoWrapper, it does not test what kind of class encloses the element. It asks
 * Filament.getBaseResourceFqn for the resource, loads that class from the PHP index and reads the
 * static string default of its own model field.
 */
package com.selvotec.plugin.packages.filament.completion

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper
import com.selvotec.plugin.packages.filament.Filament

class FilamentParentResourceEloquentInfoWrapper(private val element: PsiElement) : EloquentInfoWrapper() {
    override fun eloquentInfo(): EloquentInfo? {
        val phpClass = PsiTreeUtil.getParentOfType(element, PhpClass::class.java) ?: return null

        val filamentResource = Filament.getBaseResourceFqn(element.project, phpClass.fqn) ?: return null

        val classByFQNFiltered = PhpIndex.getInstance(element.project).getClassByFQNFiltered(filamentResource)

        // A class missing from the index, or a model field without a static string default, ends
        // in null.
        val modelProperty = classByFQNFiltered?.findOwnFieldByName("model", false)
        if (modelProperty != null) {
            val modelNameInProperty = modelProperty.defaultValue?.getStaticStringValue()
            if (modelNameInProperty != null) {
                val modelFqn = modelNameInProperty.getNormalizedNamespace()

                if (modelFqn != null) {
                    return modelFqn.eloquentInfo(element.project)
                }
            }
        }


        return null
    }
}
