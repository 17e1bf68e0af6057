/*
 * Offers a protected casts method whose body returns an array literal, with the caret inside the
 * brackets for the first cast entry. The return type after casts() is whatever the code-generation
 * settings produce for array.
 */
package com.selvotec.plugin.smartCompletions.eloquent.lookups

import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.smartCompletions.StringWithCaret
import com.selvotec.plugin.smartCompletions.lookups.NewMethodLookup
import icons.LaravelIcons

/** protected function casts(): array { return [<caret>]; } */
class NewEloquentCastsMethodLookup(private val settings: LaravelIdeaSettings) : NewMethodLookup() {
    override fun getLookupString(): String = "casts"

    override fun getAllLookupStrings(): Set<String> = setOf(lookupString, "protectedFunction")

    /**
     * No typeText is set, so the popup shows only the signature and icon.
     */
    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = "protected function casts(): array"
        presentation.icon = LaravelIcons.laravel
    }

    /**
     * The caret sits on its own line inside the returned array, indented twelve spaces relative to
     * the method line.
     */
    override fun getInsertingStringWithCaret(getUseClassInserter: () -> UseClassInserter): StringWithCaret =
        StringWithCaret(
            "protected function casts()${settings.codeGeneration.getReturnString("array")}\n" +
                "    {\n" +
                "        return [\n" +
                "            <caret>\n" +
                "        ];\n" +
                "    }"
        )
}
