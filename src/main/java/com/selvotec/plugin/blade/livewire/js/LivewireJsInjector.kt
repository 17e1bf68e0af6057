/*
 * Injects JavaScript into Blade attribute values that Livewire runs. This covers wire method
 * attributes on any tag, and @-prefixed attributes on tags whose name starts with the configured
 * component prefix. The platform calls getLanguagesToInject for each XmlAttribute, the only class
 * listed by elementsToInjectIn. The method then checks the project, the Livewire settings and the
 * attribute, skips values holding Blade echoes, and requires a quoted value. The value's content
 * is injected behind a prefix, so the text parses as a member access on $wire.
 */
package com.selvotec.plugin.blade.livewire.js

import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.xml.XmlAttributeValueImpl
import com.intellij.psi.util.PsiUtilCore
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlToken
import com.intellij.psi.xml.XmlTokenType
import com.selvotec.plugin.blade.livewire.LivewireAttribute
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.helpers.getContentTextRange
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * XmlAttribute is the only class listed, so the platform offers only attributes as injection
 * hosts.
 */
private val ELEMENTS_TO_INJECT: List<Class<XmlAttribute>> = mutableListOf(XmlAttribute::class.java)

class LivewireJsInjector : MultiHostInjector {
    override fun elementsToInjectIn(): List<Class<XmlAttribute>> {
        return ELEMENTS_TO_INJECT
    }

    override fun getLanguagesToInject(registrar: MultiHostRegistrar, context: PsiElement) {
        if (context !is XmlAttribute) return

        val settings = LaravelIdeaSettings.getInstance(context.project)
        if (settings.disabled()) return

        val livewireSettings = LivewireSettings.getInstance(context.project) ?: return
        if (!livewireSettings.enabled()) return

        if (!checkAttribute(livewireSettings, context)) return

        // Only XmlAttributeValueImpl values are injected, because addPlace needs them as the
        // injection host.
        val attributeValue = context.valueElement as? XmlAttributeValueImpl ?: return
        // Both the opening and closing marker must be present, so a value holding only "{{" is
        // still injected.
        if (attributeValue.text.contains("{{") && attributeValue.text.contains("}}")) {
            // skip values containing a Blade echo
            return
        }

        if (attributeValue.text.contains("{!!") && attributeValue.text.contains("!!}")) {
            // skip values containing a raw Blade echo
            return
        }

        val firstChild = attributeValue.firstChild
        if (PsiUtilCore.getElementType(firstChild as? XmlToken) != XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER) return

        // the value is parsed as: /*wire*/ $wire.<value>
        registrar
            .startInjecting(JavascriptLanguage.INSTANCE)
            .addPlace("/*wire*/ \$wire.", "", attributeValue, attributeValue.getContentTextRange())
            .doneInjecting()
    }

    // wire method attributes, or @-attributes on tags with the component prefix
    private fun checkAttribute(livewireSettings: LivewireSettings, context: XmlAttribute): Boolean {
        val attributeName = context.name

        // Method attributes qualify on any tag, regardless of the tag name.
        if (LivewireAttribute.create(attributeName) == LivewireAttribute.METHOD) return true

        if (attributeName.startsWith('@')) {
            // The tag name is read from the attribute's parent. For example, @click on a tag named
            // x-button passes when componentPrefix is "x-", and an attribute with no parent is
            // rejected.
            val elementName = context.parent?.name ?: return false
            if (elementName.startsWith(livewireSettings.componentPrefix)) {
                return true
            }
        }

        return false
    }
}
