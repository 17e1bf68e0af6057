/*
 * Adds CSS class references to XML attribute values. getReferencesByElement accepts only
 * XmlAttributeValueImpl elements. isCssClassesNeeded and checkLivewire decide from the attribute
 * and tag names, using the project's plugin and Livewire settings. getCssClassReferences then
 * creates one HtmlCssClassOrIdReference subclass for each space-separated word.
 */
package com.selvotec.plugin.css

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.css.resolve.HtmlCssClassOrIdReference
import com.intellij.psi.impl.source.xml.XmlAttributeValueImpl
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTokenType
import com.intellij.util.ProcessingContext
import com.selvotec.plugin.blade.livewire.LivewireAttribute
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.linkedListOf

class CssClassReferenceProvider : PsiReferenceProvider() {
    override fun getReferencesByElement(
        element: PsiElement,
        context: ProcessingContext
    ): Array<PsiReference> {
        if (element !is XmlAttributeValueImpl)
            return PsiReference.EMPTY_ARRAY

        val settings = LaravelIdeaSettings.getInstance(element.project)

        // Values that fail the attribute and tag checks get no references.
        if (isCssClassesNeeded(element, settings))
            return getCssClassReferences(element)

        return PsiReference.EMPTY_ARRAY
    }

    private fun getCssClassReferences(element: XmlAttributeValueImpl): Array<PsiReference> {
        // Offsets are relative to the element, so skip the opening quote
        var start = element.findChildByType(XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER)
            ?.text?.length ?: return PsiReference.EMPTY_ARRAY

        // Example: for class="btn primary" the delimiter length is 1. "btn" gets 1..4, then start
        // becomes 5 and "primary" gets 5..12.
        val result = linkedListOf<PsiReference>()
        for (it in element.value.split(' ')) {
            result.add(CssReference(element, start, start + it.length))

            // The +1 steps over one separating space. Consecutive spaces yield an empty word and
            // an empty-range reference.
            start += it.length + 1
        }

        return result.toTypedArray()
    }

    /**
     * A "class" attribute qualifies when its tag starts with the configured Blade component prefix
     * and contains ':'. Every other case, including "class" on other tags, falls through to the
     * Livewire check.
     */
    private fun isCssClassesNeeded(
        element: XmlAttributeValue, settings: LaravelIdeaSettings): Boolean {
        val attr = element.parent as? XmlAttribute ?: return false

        val name = attr.name

        if (name == "class") {
            val tag = attr.parent ?: return false
            val tagName = tag.name ?: return false
            if (tagName.startsWith(settings.state.bladeComponentTagPrefix)
                && tagName.contains(':'))
                return true
        }

        return checkLivewire(name, attr)
    }

    private fun checkLivewire(name: String, attr: XmlAttribute): Boolean {
        // Returns false when the LivewireSettings service is missing or not enabled.
        val livewireSettings = attr.project.getService(LivewireSettings::class.java)
            ?.takeIf { it.enabled() } ?: return false

        if ("class" == name) {
            val parent = attr.parent ?: return false
            val tagName = parent.name ?: return false
            // Tags starting with the Livewire component prefix or "flux:" qualify for "class".
            return tagName.startsWith(livewireSettings.componentPrefix)
                    || tagName.startsWith("flux:")
        }

        // Attribute names other than "class" qualify when LivewireAttribute.create maps them to
        // CSS_CLASS.
        return LivewireAttribute.create(name) == LivewireAttribute.CSS_CLASS
    }

    private class CssReference(
        element: PsiElement,
        start: Int,
        end: Int
    ) : HtmlCssClassOrIdReference(
        element, start, end, true, true
    ) {

        override fun getContextAttribute(): Nothing? = null
    }
}
