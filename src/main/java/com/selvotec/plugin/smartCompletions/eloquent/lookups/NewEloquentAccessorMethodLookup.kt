/*
 * Offers an old-style accessor template: a public get...Attribute method that returns its value
 * unchanged, with the caret left inside the name so the attribute part can be typed.
 */
package com.selvotec.plugin.smartCompletions.eloquent.lookups

import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.smartCompletions.StringWithCaret
import com.selvotec.plugin.smartCompletions.lookups.NewMethodLookup
import icons.LaravelIcons

/** Old-style accessor: public function get<caret>Attribute($value) */
class NewEloquentAccessorMethodLookup : NewMethodLookup() {
    override fun getLookupString(): String = "getAttribute"

    /**
     * Besides getAttribute, typing accessor or publicFunction also matches this item.
     */
    override fun getAllLookupStrings(): Set<String> = setOf(lookupString, "accessor", "publicFunction")

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = "public function get...Attribute(\$value)"
        presentation.typeText = "Accessor"
        presentation.icon = LaravelIcons.laravel
    }

    /**
     * Nothing is imported, so the template is a fixed string; the body lines carry four-space
     * indents relative to the method line.
     */
    override fun getInsertingStringWithCaret(getUseClassInserter: () -> UseClassInserter): StringWithCaret =
        StringWithCaret(
            "public function get<caret>Attribute(\$value)\n" +
                "    {\n" +
                "        return \$value;\n" +
                "    }"
        )
}
