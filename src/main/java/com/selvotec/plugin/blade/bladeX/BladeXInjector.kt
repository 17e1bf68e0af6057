/*
 * Injects PHP into colon-prefixed attribute values of recognized component tags in Blade files.
 * For each XmlTag the platform offers, it checks that the plugin is enabled and that a component
 * manager exists and allows injection. It keeps tags whose names the manager recognizes and that
 * do not start with "x-". Each quoted value of a single-colon attribute is then registered as PHP,
 * wrapped so the value is parsed as one expression inside an assignment.
 */
package com.selvotec.plugin.blade.bladeX

import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.xml.XmlAttributeValueImpl
import com.intellij.psi.util.PsiUtilCore
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlToken
import com.intellij.psi.xml.XmlTokenType
import com.jetbrains.php.lang.PhpLanguage
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.common.helpers.getContentTextRange
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class BladeXInjector : MultiHostInjector {
    override fun elementsToInjectIn() = ELEMENTS_TO_INJECT

    /**
     * Each failed guard returns without calling the registrar, so the tag gets no injection.
     */
    override fun getLanguagesToInject(registrar: MultiHostRegistrar, context: PsiElement) {
        if (context !is XmlTag) {
            return
        }

        val settings = LaravelIdeaSettings.getInstance(context.project)
        if (settings.disabled()) {
            return
        }

        // A missing component manager means no component tags can be recognized, so nothing is
        // injected.
        val componentManager = settings.bladeComponentManager ?: return
        if (!componentManager.injectionAllowed()) {
            return
        }

        if (!isBladeXTag(context, componentManager)) {
            return
        }

        context.attributes.filter {
            isBladeXPhpAttribute(it)
        }.mapNotNull {
            it.valueElement
        }.filterIsInstance<XmlAttributeValueImpl>().forEach {
            // Only values whose first child is an opening quote token are injected, so unquoted
            // values are skipped.
            val startDelimiter = it.firstChild as? XmlToken
            if (PsiUtilCore.getElementType(startDelimiter) != XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER) {
                return@forEach
            }

            // Wrap the attribute value in a PHP expression so it is parsed as PHP code
            registrar.startInjecting(PhpLanguage.INSTANCE)
                .addPlace(
                    "<?php \$GLOBALS['selvotec_is_the_best'] = (",
                    ");?>",
                    it,
                    it.getContentTextRange()
                )
                .doneInjecting()
        }

    }

    private fun isBladeXTag(tag: XmlTag, componentManager: BladeComponentManager): Boolean {
        if (!tag.isInBladeFile()) {
            return false
        }

        val name = tag.name
        // Names starting with "x-" are rejected before the manager is consulted, even if it lists
        // them.
        if (name.startsWith("x-")) {
            return false
        }

        return componentManager.isBladeComponentTagName(name)
    }

    /**
     * For example, ":title" passes, while "::title" and "title" do not.
     */
    private fun isBladeXPhpAttribute(attribute: XmlAttribute): Boolean {
        val name = attribute.name
        return name.startsWith(':') && !name.startsWith("::")
    }
}
