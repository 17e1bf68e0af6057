/*
 * Supplies completion and go-to-declaration for attribute values in Blade markup. Both entry
 * points find the enclosing XmlAttribute and hand wire: attributes to LivewireXmlExtension when
 * Livewire settings exist. They then handle the name attribute of the configured slot tag by
 * looking it up among the parameters of the enclosing component tag. Completion also offers route
 * names for href attributes and for the action attribute of form tags.
 */
package com.selvotec.plugin.blade.bladeX

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlToken
import com.intellij.psi.xml.XmlTokenType
import com.intellij.util.ProcessingContext
import com.selvotec.plugin.blade.bladeX.lookups.BladeRouteNameLookup
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.blade.livewire.LivewireXmlExtension
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import icons.LaravelIcons

class BladeXAttributesValueCompletionProvider : CompletionProvider<CompletionParameters>(), GotoHandler {
    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        // Accepts either the attribute value itself or a token directly inside it; anything else
        // yields null, so callers may pass a token's parent without checking its type.
        val valueElement = when (sourceElement) {
            is XmlAttributeValue -> sourceElement
            else -> sourceElement.parent as? XmlAttributeValue ?: return null
        }

        val attribute = valueElement.parent as? XmlAttribute ?: return null
        val laravel = LaravelIdeaSettings.getInstance(valueElement.project)
        val attributeName = attribute.name

        // A Livewire result takes precedence, but if the settings are missing or the extension
        // returns null, resolution falls through to the name handling below.
        if (attributeName.startsWith("wire:")) {
            val livewire = LivewireSettings.getInstance(valueElement.project)
            val targets = livewire?.let {
                LivewireXmlExtension.getAttributeValueGoToTargets(
                    attributeName,
                    laravel,
                    it,
                    valueElement
                )
            }
            if (targets != null) {
                return targets
            }
        }

        when (attributeName) {
            "name" -> {
                // valueElement.parent is the attribute, so its parent is the tag. For a slot tag
                // nested in a component tag, the value is looked up among that component's raw
                // parameters, and the single match becomes the target.
                val tag = valueElement.parent.parent as? XmlTag ?: return null
                if (tag.name == laravel.bladeComponentSlotTag) {
                    val component = tag.parent as? XmlTag ?: return null
                    val parameters = laravel.laravel7BladeComponents.getRawComponentParameters(component.name)
                    val parameter = parameters?.getElementByName(valueElement.value) ?: return null
                    return arrayOf(parameter)
                }
            }
        }

        return null
    }

    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet
    ) {
        // Only fires on the raw attribute value token, whose parent is the XmlAttributeValue and
        // whose grandparent is the attribute.
        val valueElement = parameters.position as? XmlToken ?: return
        if (valueElement.tokenType !== XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN) return
        val attribute = valueElement.parent?.parent as? XmlAttribute ?: return
        val attributeName = attribute.name
        val laravel = LaravelIdeaSettings.getInstance(valueElement.project)

        if (attributeName.startsWith("wire:")) {
            // Unlike navigation, completion also requires enabled() before delegating. It does not
            // return afterwards, but the later branches match only exact names, so wire:
            // attributes get nothing more.
            val livewire = attribute.project.getService(LivewireSettings::class.java)
            if (livewire != null && livewire.enabled()) {
                LivewireXmlExtension.addAttributeValueCompletions(attributeName, attribute, laravel, livewire, result)
            }
        }

        when (attributeName) {
            "name" -> {
                // attribute.parent is the tag. A slot tag's parent must be an XmlTag naming the
                // component, whose raw parameters become lookups; a missing parameter list adds
                // nothing.
                val tag = attribute.parent ?: return
                if (tag.name == laravel.bladeComponentSlotTag) {
                    val component = tag.parent as? XmlTag ?: return
                    laravel.laravel7BladeComponents
                        .getRawComponentParameters(component.name)
                        ?.all()
                        ?.forEach {
                            result.addElement(
                                SimpleLookup(it, LaravelIcons.blade)
                            )
                        }
                }
            }
        }

        when (attributeName) {
            "href" -> laravel.routes.allNames.forEach {
                result.addElement(BladeRouteNameLookup(it.name, laravel))
            }
        }

        when (attributeName) {
            "action" -> {
                // action gets route names only on form tags; on other tags this adds nothing.
                if (attribute.parent?.name == "form") {
                    laravel.routes.allNames.forEach {
                        result.addElement(BladeRouteNameLookup(it.name, laravel))
                    }
                }
            }
        }
    }
}
