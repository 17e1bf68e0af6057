package com.selvotec.plugin.blade.bladeX

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.xml.XmlTag
import com.intellij.xml.XmlTagNameProvider
import com.selvotec.plugin.common.lookups.LookupWithTextAddition
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

import icons.LaravelIcons

class BladeXXmlTagNameProvider : XmlTagNameProvider {
    override fun addTagNameVariants(
            elements: MutableList<LookupElement>,
            tag: XmlTag,
            prefix: String,
    ) {
        val project = tag.project
        val settings = LaravelIdeaSettings.getInstance(project)
        if (settings.disabled())
            return

        // Completion applies only inside Blade files and only when a component manager is
        // configured.
        val componentManager = settings.bladeComponentManager
                ?.takeIf { tag.isInBladeFile() }
                ?: return

        elements.addAll(componentManager.getTagLookups(prefix))

        // Slot lookups are offered only for framework versions with Blade components. They come
        // after the component tag lookups.
        if (settings.frameworkVersion().bladeComponents()) {
            // If "x" is typed and the tag prefix is "x:", the bare "slot" is offered. Otherwise
            // the configured slot tag is used.
            val slotTagToComplete = when {
                prefix == "x" && settings.state.bladeComponentTagPrefix == "x:" -> "slot"
                else -> settings.bladeComponentSlotTag
            }

            if (tag.getAttribute("name") != null) {
                // If there is a name defined we want to complete <{slot tag}
                elements.add(SimpleLookup(slotTagToComplete, LaravelIcons.blade))
            } else {
                // If there is no name attribute defined we want to complete <{slot tag} name="">
                elements.add(LookupWithTextAddition(slotTagToComplete, " name=\"", "\""))
            }

            // Slot names of the parent component can also be completed as <{slot tag}:{name}
            if (settings.frameworkVersion().supportsNewXSlotSyntax()) {
                // No slot tag prefix when the typed prefix already is the slot tag
                val tagNotation = if (prefix == settings.bladeComponentSlotTag) {
                    ""
                } else {
                    // For example, slot tag "x-slot" and parent parameter "title" give
                    // "x-slot:title". If the typed prefix equals the slot tag, only "title" is
                    // offered. A non-tag parent or one without parameters adds nothing.
                    slotTagToComplete + ":"
                }

                (tag.parent as? XmlTag)
                        ?.let { settings.laravel7BladeComponents.getRawComponentParameters(it.name) }
                        ?.all()
                        ?.forEach { elements.add(SimpleLookup(tagNotation + it, LaravelIcons.blade)) }
            }
        }
    }
}
