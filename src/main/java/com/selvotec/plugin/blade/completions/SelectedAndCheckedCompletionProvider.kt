/*
 * Offers Blade old() snippets while an attribute is being typed on a form tag in a Blade file. An
 * option inside a select gets an @selected directive that compares the select's old input with the
 * option's value. A checkbox or radio input gets an @checked directive for its own old input.
 * Names go through convertInputName, and other tags and input types get nothing.
 */
package com.selvotec.plugin.blade.completions

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlToken
import com.intellij.util.ProcessingContext
import com.selvotec.plugin.blade.bladeX.isInBladeFile
import com.selvotec.plugin.common.lookups.LookupWithTextAddition

class SelectedAndCheckedCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        val element = parameters.position as? XmlToken ?: return
        if (!element.isInBladeFile()) {
            return
        }

        val attribute = element.parent as? XmlAttribute ?: return
        val tag = attribute.parent ?: return

        // Tag names are matched exactly, so only option and input tags are handled.
        when (tag.name) {
            "option" -> processOption(tag, result)
            "input" -> processInput(tag, result)
        }
    }

    private fun processOption(tag: XmlTag, result: CompletionResultSet) {
        val select = tag.parentTag ?: return
        if (select.name != "select") {
            return
        }

        val nameField = select.getAttribute("name")?.value ?: return
        val name = nameField.convertInputName()

        val value = tag.getAttribute("value")?.value?.trim()
        // Only a value wrapped in {{ }} or {!! !!} keeps its inner expression, e.g. {{ $role->id
        // }} gives $role->id; a missing or plain value gives an empty string.
        val cleanValue = when {
            value == null -> ""
            value.startsWith("{{") -> value.removePrefix("{{").removeSuffix("}}").trim()
            value.startsWith("{!!") -> value.removePrefix("{!!").removeSuffix("!!}").trim()
            else -> ""
        }

        result.addElement(LookupWithTextAddition("@selected(old('$name', ", "", ") == $cleanValue)"))
    }

    private fun processInput(tag: XmlTag, result: CompletionResultSet) {
        val type = tag.getAttribute("type")?.value ?: return
        if (type != "checkbox" && type != "radio") {
            return
        }

        val nameField = tag.getAttribute("name")?.value ?: return
        val name = nameField.convertInputName()

        result.addElement(LookupWithTextAddition("@checked(old('$name', ", "", "))"))
    }
}
