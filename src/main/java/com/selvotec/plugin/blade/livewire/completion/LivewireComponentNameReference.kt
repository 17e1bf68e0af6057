/*
 * Links a string naming a Livewire component to the Blade component sources that the project's
 * component manager finds, and offers component tag lookups for completion. Resolution and
 * completion both return nothing when Livewire settings are missing or disabled, or when there is
 * no component manager.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.ResolveResult
import com.intellij.util.IncorrectOperationException
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.extension.settings.laravelSettings

class LivewireComponentNameReference(
    private val target: CompletionTarget,
) : PsiPolyVariantReference {
    override fun getCanonicalText() = "Livewire component"

    override fun getElement() = target.element

    /**
     * Returns a target only when the lookup is unambiguous, so two or more matching sources, or
     * none, give null.
     */
    override fun resolve(): PsiElement? {
        val results = multiResolve(true)
        if (results.size == 1) {
            return results[0].element
        }
        return null
    }

    override fun getRangeInElement() = target.defaultRange

    // Resolves only when Livewire support is registered and enabled for the project
    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        val settings = target.element.project.getService(LivewireSettings::class.java)
        if (settings == null || !settings.enabled()) {
            return arrayOf()
        }
        val laravelSettings = target.laravelSettings()
        val componentManager = laravelSettings.bladeComponentManager ?: return arrayOf()

        // Each source found for the target's text becomes one result, so a name defined in several
        // places resolves to several elements.
        return componentManager.getBladeComponentSources(target.contents, null).map(::PsiElementResolveResult).toTypedArray()
    }

    /**
     * Renaming leaves the string as it is and returns the same element.
     */
    @Throws(IncorrectOperationException::class)
    override fun handleElementRename(newElementName: String) = target.element

    override fun bindToElement(element: PsiElement) = null

    /**
     * Compares by identity against resolve(), so this is false whenever the name matches more than
     * one source.
     */
    override fun isReferenceTo(element: PsiElement) = element === resolve()

    override fun isSoft() = false

    override fun getVariants(): Array<Any> {
        val settings = target.element.project.getService(LivewireSettings::class.java)
        if (settings == null || !settings.enabled()) {
            return arrayOf()
        }
        val laravelSettings = target.laravelSettings()
        val componentManager = laravelSettings.bladeComponentManager ?: return arrayOf()

        // Offers only the lookups under the component namespace set in the Livewire settings.
        return componentManager.getTagLookups(settings.componentNamespace).toTypedArray()
    }
}
