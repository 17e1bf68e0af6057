/*
 * Connects Livewire components to the Blade component machinery. Names arrive with the Livewire
 * prefix, which is stripped before subclasses look up sources or parameters. Completion tags are
 * built from the subclass's component list, each under the configured namespace.
 */
package com.selvotec.plugin.blade.livewire

import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.components.sources.BladeTagCompletionContext
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.blade.components.tags.LivewireComponentTag
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

abstract class BaseLivewireComponentManager(
    settings: LaravelIdeaSettings,
    protected val livewireSettings: LivewireSettings
) : BladeComponentManager(settings) {
    abstract fun getComponents(): List<String>

    override fun isBladeComponentTagName(name: String): Boolean = name.startsWith(livewireSettings.componentPrefix)

    abstract fun getComponentSources(name: String): List<PsiElement>

    /**
     * Unlike parameter lookup, this does not check the prefix first. removePrefix leaves a name
     * without the prefix unchanged.
     */
    override fun getBladeComponentSources(name: String, tag: XmlTag?): List<PsiElement> =
        getComponentSources(name.removePrefix(livewireSettings.componentPrefix))

    /**
     * Duplicate names are removed, so each component yields one completion tag.
     */
    override fun getBladeComponentTags(context: BladeTagCompletionContext): List<BladeComponentTag> =
        getComponents().distinct().map { name ->
            livewireSettings.componentNamespace.let {
                LivewireComponentTag(it, name)
            }
        }

    abstract fun getComponentParameters(name: String): BladeComponentParameters?

    override fun getBladeComponentParameters(name: String): BladeComponentParameters? {
        return when {
            // A name without the Livewire prefix has no parameters, and the subclass is not
            // called.
            isBladeComponentTagName(name) -> getComponentParameters(name.removePrefix(livewireSettings.componentPrefix))
            else -> null
        }
    }
}
