/*
 * Handles Blade tags that start with the configured component tag prefix as icon components. It
 * resolves a tag to an SVG file and lists icon names as tags, both through BladeIcons. Icons take
 * no parameters.
 */
package com.selvotec.plugin.blade.bladeIcons

import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.components.sources.BladeTagCompletionContext
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.blade.components.tags.SimpleBladeComponentTag
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class BladeIconsComponentManager(settings: LaravelIdeaSettings, private val packageSettings: BladeIconsPackage) :
    BladeComponentManager(settings) {

    /**
     * Read from settings on each access, so a changed prefix applies at once.
     */
    private val tagPrefix: String
        get() = settings.state.bladeComponentTagPrefix

    /**
     * Any tag with the prefix is claimed, even if no icon of that name exists.
     */
    override fun isBladeComponentTagName(name: String) =
        name.startsWith(tagPrefix)

    /**
     * The prefix is removed first, e.g. prefix "x-" and tag "x-set-a" look up "set-a"; no match
     * gives an empty list.
     */
    override fun getBladeComponentSources(name: String, tag: XmlTag?): List<PsiElement> =
        listOfNotNull(packageSettings.icons.getFileByIconName(name.removePrefix(tagPrefix)))

    /**
     * Icon names are passed as they are, with no tag prefix added here.
     */
    override fun getBladeComponentTags(context: BladeTagCompletionContext): List<BladeComponentTag> =
        packageSettings.icons.icons.map { SimpleBladeComponentTag(it) }

    override fun getBladeComponentParameters(name: String): BladeComponentParameters? = null
}
