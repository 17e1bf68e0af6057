/*
 * Offers go-to-declaration from a `->user()` call to the user class configured for the auth guard
 * that the call resolves to. The handler returns null whenever the toggle is off or the guard or
 * user class cannot be determined.
 */
package com.selvotec.plugin.extension.smartGoTo

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.authorization.guards.LaravelAuthGuard
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class RequestUserGotoHandler : GotoHandler {
    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val parent = sourceElement.parent ?: return null
        // The cheap name check runs before any settings lookup.
        if (parent !is MethodReference || parent.name != "user") {
            return null
        }

        if (SmartGoToSettings.getInstance()?.requestUser != true)
            return null

        val settings = LaravelIdeaSettings.getInstance(parent.project)

        // The guard is derived from the call itself, and null means no guard could be resolved.
        val guard = LaravelAuthGuard.createFromMethodReference(parent) ?: return null

        val userClass = guard.getUserClass(settings) ?: return null

        // If the user class is not found by its FQN, an empty array is returned rather than null.
        return listOfNotNull(settings.phpIndex.getClassByFQNFiltered(userClass))
            .toTypedArray()
    }
}
