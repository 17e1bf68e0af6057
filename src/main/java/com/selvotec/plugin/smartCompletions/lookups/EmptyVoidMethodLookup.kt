/*
 * Produces a method item with an empty body and the settings' void return suffix, for whatever
 * name, visibility and static flag the caller gives; the caret lands inside the body.
 */
package com.selvotec.plugin.smartCompletions.lookups

import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.smartCompletions.StringWithCaret
import icons.LaravelIcons

/**
 * Used here for report and for the Livewire lifecycle hooks.
 */
class EmptyVoidMethodLookup(
    private val settings: LaravelIdeaSettings,
    private val methodName: String,
    private val visibility: String,
    private val isStatic: Boolean = false,
) : NewMethodLookup() {
    /**
     * Visibility protected with isStatic true gives protected static.
     */
    private val modifiers get() = if (isStatic) "$visibility static" else visibility

    override fun getLookupString(): String = methodName

    /**
     * The alias is the visibility joined with Function, such as publicFunction, the same alias the
     * other method items use.
     */
    override fun getAllLookupStrings(): Set<String> = setOf(methodName, "${visibility}Function")

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = "$modifiers function $methodName()"
        presentation.icon = LaravelIcons.laravel
    }

    override fun getInsertingStringWithCaret(getUseClassInserter: () -> UseClassInserter): StringWithCaret =
        StringWithCaret(
            "$modifiers function $methodName()${settings.codeGeneration.voidReturnString}\n" +
                "    {\n" +
                "        <caret>\n" +
                "    }"
        )
}
