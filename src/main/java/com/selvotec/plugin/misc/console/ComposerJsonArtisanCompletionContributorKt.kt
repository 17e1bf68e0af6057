/*
 * Decides whether a JSON string literal is a script entry. It must be the value of a property in
 * the object held by a "scripts" property, or an element of an array that is such a value.
 */
@file:JvmName("ComposerJsonArtisanCompletionContributorKt")

package com.selvotec.plugin.misc.console

import com.intellij.json.psi.JsonArray
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.psi.PsiElement

internal fun JsonStringLiteral.checkLiteral() = if (parent is JsonArray) {
    checkElement(parent)
} else {
    checkElement(this)
}

private fun checkElement(element: PsiElement): Boolean {
    val property = element.parent as? JsonProperty ?: return false

    // Rejects a literal that is the property's key rather than its value.
    if (property.value != element) {
        return false
    }

    if (((property.parent as? JsonObject)?.parent as? JsonProperty)?.name != "scripts") {
        return false
    }

    return true
}
