/*
 * Resolves the Blade layout file that a Livewire component's layout call points to, so subclasses
 * can offer names found in that layout. The view name is the first argument of a method call with
 * the given name that findParentMethodCall locates from the class reference.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.helpers.findParentMethodCall
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

abstract class LivewireMethodCompletion : StringCompletion {
    protected fun findBaseLayoutViewFile(context: CompletionContext, methodName: String): PsiFile? {
        val methodParameters = context.classReference
            ?.findParentMethodCall { method -> method.name == methodName && method.parameters.isNotEmpty() }
            ?.parameters

        // A missing call, or a first argument with no string value, falls back to layouts.app.
        val viewName = methodParameters
            ?.firstOrNull()
            ?.let { it.getStringValue()?.value }
            ?: "layouts.app"

        // Returns null when the view name maps to no file, so callers add no lookups.
        val fileName = LaravelIdeaSettings.getInstance(context.project).moduleSystem.projectViews.getViewFile(viewName)
            ?: return null

        return PsiManager.getInstance(context.project).findFile(fileName)
    }
}
