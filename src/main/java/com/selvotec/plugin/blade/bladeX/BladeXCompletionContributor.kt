/*
 * Registers basic completion providers for Blade markup and resolves go-to-declaration for Blade
 * component tags, their attributes and their attribute values. It attaches four providers:
 * parameter names on attribute tokens, values on attribute value tokens, and two more on any
 * XmlToken. Navigation starts from an XML name or attribute value token and dispatches on that
 * token's parent.
 */
package com.selvotec.plugin.blade.bladeX

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlToken
import com.intellij.psi.xml.XmlTokenType
import com.selvotec.plugin.blade.completions.BladeDirectivePairsCompletionProvider
import com.selvotec.plugin.blade.completions.SelectedAndCheckedCompletionProvider
import com.selvotec.plugin.blade.components.getBladeClassNameFromTag
import com.selvotec.plugin.blade.components.getBladeTagNameFromClass
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class BladeXCompletionContributor : CompletionContributor(), GotoDeclarationHandler {
    private val parametersCompletionProvider = BladeXParametersCompletionProvider()
    /**
     * Kept as a field because the same instance also serves navigation for attribute values below.
     */
    private val attributeValuesCompletionProvider = BladeXAttributesValueCompletionProvider()

    init {
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition(XmlToken::class.java)
                .withParent(XmlAttribute::class.java),
            parametersCompletionProvider
        )

        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition(XmlToken::class.java)
                .withParent(XmlAttributeValue::class.java),
            attributeValuesCompletionProvider
        )

        // These two patterns match any XmlToken, so their providers are also consulted at the
        // attribute positions covered above.
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition(XmlToken::class.java),
            BladeDirectivePairsCompletionProvider()
        )

        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition(XmlToken::class.java),
            SelectedAndCheckedCompletionProvider()
        )
    }

    override fun getGotoDeclarationTargets(
        sourceElement: PsiElement?,
        offset: Int,
        editor: Editor?
    ): Array<PsiElement>? {
        val token = sourceElement as? XmlToken ?: return null
        // Only names and attribute values are navigable; any other token type returns null at
        // once.
        if (token.tokenType != XmlTokenType.XML_NAME
            && token.tokenType != XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN
        ) {
            return null
        }

        val laravel = LaravelIdeaSettings.getInstance(token.project)
        // Returns null when the plugin is disabled for the project.
        if (laravel.disabled()) return null
        val parent = token.parent

        // A name token whose parent is the tag is the tag name itself. Only recognised component
        // tags navigate, and they go to their sources.
        if (parent is XmlTag) {
            val bladeComponentManager = laravel.bladeComponentManager ?: return null
            if (!bladeComponentManager.isBladeComponentTagName(parent.name)) return null

            return bladeComponentManager.getBladeComponentSources(parent.name, parent)
                .toTypedArray()
        }

        if (parent is XmlAttribute) {
            val bladeComponentManager = laravel.bladeComponentManager ?: return null
            val tag = parent.parent ?: return null
            if (!bladeComponentManager.isBladeComponentTagName(tag.name)) return null

            // A recognised component without a parameter list yields an empty array rather than
            // null.
            val parameters = bladeComponentManager.getBladeComponentParameters(tag.name) ?: return arrayOf()
            // A bound attribute such as :title is matched as title.
            val name = parent.name.removePrefix(":")

            // Tries the name as written, then as converted by getBladeTagNameFromClass, then by
            // getBladeClassNameFromTag. The first non-null match wins, and no match gives an empty
            // array.
            var parameter = parameters.getElementByName(name)

            if (parameter == null) {
                parameter = parameters.getElementByName(getBladeTagNameFromClass(name))

                if (parameter == null) {
                    parameter = parameters.getElementByName(getBladeClassNameFromTag(name))
                }
            }

            return parameter?.let { arrayOf(it) } ?: arrayOf()
        }

        if (parent is XmlAttributeValue) {
            // Values are delegated to the attribute value provider, which resolves wire:
            // attributes and slot name values.
            return attributeValuesCompletionProvider.getGotoDeclarationTargets(parent, offset)
        }

        return null
    }
}
