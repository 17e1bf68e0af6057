/*
 * Offers attribute-name completions inside Blade tags by appending to one result set in a fixed
 * order: Livewire attribute completions first, then the parameters of the Blade component the tag
 * names, then generic HTML, ARIA and user-configured attributes. The generic group is offered only
 * for tags whose name carries the component tag prefix or the Livewire component prefix. Component
 * parameters already written on the tag are left out, and each remaining one is offered both plain
 * and in its bound ":" form.
 */
package com.selvotec.plugin.blade.bladeX

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlToken
import com.intellij.psi.xml.XmlTokenType
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.Parameter
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.lookups.XmlAttributeLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import icons.LaravelIcons

class BladeXParametersCompletionProvider : CompletionProvider<CompletionParameters>() {

    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        // Completion is only offered while the caret sits on an XML name token, that is, while an
        // attribute name is being typed; any other position returns without adding anything.
        val token = parameters.position as? XmlToken ?: return

        if (token.tokenType != XmlTokenType.XML_NAME)
            return

        if (!token.isInBladeFile())
            return

        val attribute = token.parent as? XmlAttribute ?: return
        val tag = attribute.parent ?: return
        val tagName = tag.name ?: return

        val livewireSettings = LivewireSettings.getInstance(token.project)

        // Livewire completions run only when its settings exist and report enabled, and they go
        // into the same result set before the component parameters.
        livewireSettings?.let {
            if (it.enabled()) {
                it.attributesCompletion.complete(attribute, tagName, result)
            }
        }

        val laravelIdeaSettings = LaravelIdeaSettings.getInstance(token.project)
        laravelIdeaSettings.bladeComponentManager?.let { manager ->
            manager.getBladeComponentParameters(tagName)?.let { parameters ->
                val attributes = parameters.all() - (attribute.parent?.attributes?.map { it.name.removePrefix(":") } ?: emptyList()).toSet()

                for (attributeName in attributes) {
                    // A name whose element is not a Parameter, or whose type is unknown, counts as
                    // not boolean.
                    val isBoolean = (parameters.getElementByName(attributeName) as? Parameter)?.type?.isBoolean ?: false

                    // Each name yields two entries: a plain one, built as SimpleLookup for boolean
                    // parameters and XmlAttributeLookup otherwise, and a ":" bound one.
                    result.addElement(if (isBoolean) SimpleLookup(attributeName, LaravelIcons.blade) else XmlAttributeLookup(attributeName, LaravelIcons.blade))
                    result.addElement(XmlAttributeLookup(":$attributeName", LaravelIcons.blade))
                }
            }
        }

        // The Livewire prefix is checked whenever its settings exist, whether or not Livewire is
        // enabled.
        if (tagName.startsWith(laravelIdeaSettings.state.bladeComponentTagPrefix) || (livewireSettings != null && tagName.startsWith(livewireSettings.componentPrefix))) {

            result.addAllElements(htmlAttributeCompletions)

            BladeSettings.getInstance(token.project)?.apply {
                if (completeAriaAttributes) {
                    result.addAllElements(ariaCompletions)
                }

                componentsAdditionalAttributes.forEach { result.addElement(LookupElementBuilder.create(it)) }
            }
        }
    }

    companion object {

        /**
         * This is a getter, so the lookup list is rebuilt on every access; names in the second
         * list are built with LookupElementBuilder instead of XmlAttributeLookup.
         */
        private val htmlAttributeCompletions: List<LookupElement>
            get() {
                val list1 = listOf("class", "name", "id", "value", "style", "alt", "title", "lang", "tabindex", "label", "href", "low", "high", "autocomplete", "for", "placeholder", "src", "max", "min", "maxlength", "size", "type", "start", "step", "action", "method", "target", "enctype", "form", "formaction", "formenctype", "formmethod", "formnovalidate", "formtarget").map { XmlAttributeLookup(it) }
                val list2 = listOf("autofocus", "autoplay", "controls", "hidden", "checked", "selected", "disabled", "readonly", "required", "novalidate").map { LookupElementBuilder.create(it) }

                return list1 + list2
            }

        private val ariaCompletions: List<XmlAttributeLookup>
            get() {
                return listOf("aria-autocomplete", "aria-activedescendant", "aria-atomic", "aria-busy", "aria-checked", "aria-controls", "aria-describedby", "aria-disabled", "aria-dropeffect", "aria-expanded", "aria-flowto", "aria-grabbed", "aria-haspopup", "aria-hidden", "aria-invalid", "aria-label", "aria-labelledby", "aria-level", "aria-live", "aria-multiline", "aria-multiselectable", "aria-orientation", "aria-owns", "aria-posinset", "aria-pressed", "aria-readonly", "aria-relevant", "aria-required", "aria-selected", "aria-setsize", "aria-sort", "aria-valuemax", "aria-valuemin", "aria-valuenow", "aria-valuetext").map { XmlAttributeLookup(it) }
            }
    }
}
