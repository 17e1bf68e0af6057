/*
 * Offers go-to-declaration from a `->factory()` call on a model class to that model's Eloquent
 * factory class. The handler returns null if the framework version lacks class factories, if the
 * smart go-to toggle is off, or if any lookup step finds nothing.
 */
package com.selvotec.plugin.extension.smartGoTo

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.factory.EloquentFactory
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class EloquentFactoryGotoHandler : GotoHandler {
    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val project = sourceElement.project

        if (!LaravelIdeaSettings.getInstance(project).frameworkVersion().supportsClassFactories())
            return null

        val parent = sourceElement.parent ?: return null

        // Only a method reference literally named `factory` qualifies; the clicked element must be
        // its direct child.
        if (parent !is MethodReference || parent.name != "factory") {
            return null
        }

        val smartGoToSettings = SmartGoToSettings.getInstance()
        if (smartGoToSettings?.eloquentFactory != true)
            return null

        val classReference = parent.classReference as? ClassReference ?: return null

        val fqn = classReference.fqn ?: return null
        val eloquentInfo = fqn.eloquentInfo(parent.project) ?: return null
        val settings = LaravelIdeaSettings.getInstance(parent.project)

        // If `realModelClass` is null, the elvis inside the argument list returns null from the
        // whole method. A found factory is wrapped in a one-element array.
        return EloquentFactory.findEloquentFactory(settings.phpIndex, eloquentInfo.realModelClass ?: return null, settings)?.let { arrayOf<PsiElement>(it) }
    }
}
