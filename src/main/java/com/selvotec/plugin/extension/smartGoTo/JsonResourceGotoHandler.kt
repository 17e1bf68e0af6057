/*
 * Offers go-to-declaration from an argument-less `toResource()` or `toResourceCollection()` call
 * to the JSON resource class or classes for the receiver's model type.
 */
package com.selvotec.plugin.extension.smartGoTo

import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.eloquent.relatedClasses.EloquentJsonResource

class JsonResourceGotoHandler : GotoHandler {
    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        if (SmartGoToSettings.getInstance()?.jsonResource != true)
            return null

        val parent = sourceElement.parent ?: return null
        if (parent !is MethodReference)
            return null

        val methodName = parent.name

        if (methodName != "toResource" && methodName != "toResourceCollection")
            return null

        // Calls that pass arguments are skipped, so only the implicit resource lookup is handled.
        if (parent.parameters.isNotEmpty())
            return null

        val modelClass = parent.classReference ?: return null

        val phpIndex = PhpIndex.getInstance(parent.project)

        // True only for `toResourceCollection`, since the method name was already narrowed to the
        // two accepted names.
        val isCollection = methodName != "toResource"

        // For collections, only array types are kept, with the suffix stripped, so `Post[]`
        // becomes `Post` and a plain `Post` is dropped.
        val modelTypes = modelClass.type.getConvertedTypes(parent.project, phpIndex)
            .let {
                if (!isCollection) it
                else it.filter { it.endsWith("[]") }
                    .map { it.removeSuffix("[]") }
            }

        // The first type with a non-empty resource list wins. An empty list counts as no match, so
        // the search moves on to the next type.
        val jsonResources = modelTypes
            .firstNotNullOfOrNull {
                EloquentJsonResource.findResourceClass(phpIndex, it)?.ifEmpty { null }
            }
            ?: return null

        // Resources whose collection flag matches the call are preferred. If none match, all found
        // resources are returned.
        return jsonResources
            .filter { it.isCollection == isCollection }
            .ifEmpty { jsonResources }
            .map { it.phpClass }.toTypedArray()
    }
}
