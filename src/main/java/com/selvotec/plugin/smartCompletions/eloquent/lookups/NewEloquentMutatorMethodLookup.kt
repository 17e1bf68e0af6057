/*
 * Offers an old-style mutator template: a public set...Attribute method that stores its value into
 * the model's attributes array, with the caret inside the name for the attribute part.
 */
package com.selvotec.plugin.smartCompletions.eloquent.lookups

import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.smartCompletions.StringWithCaret
import com.selvotec.plugin.smartCompletions.lookups.NewMethodLookup
import icons.LaravelIcons

/** Old-style mutator: public function set<caret>Attribute($value) */
class NewEloquentMutatorMethodLookup : NewMethodLookup() {
    override fun getLookupString(): String = "setAttribute"

    /**
     * mutator and publicFunction are extra strings that match this item.
     */
    override fun getAllLookupStrings(): Set<String> = setOf(lookupString, "mutator", "publicFunction")

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = "public function set...Attribute(\$value)"
        presentation.typeText = "Mutator"
        presentation.icon = LaravelIcons.laravel
    }

    /**
     * The template is fixed text with no imports, and the method declares no return type.
     */
    override fun getInsertingStringWithCaret(getUseClassInserter: () -> UseClassInserter): StringWithCaret =
        StringWithCaret(
            "public function set<caret>Attribute(\$value)\n" +
                "    {\n" +
                "        \$this->attributes[''] = \$value;\n" +
                "    }"
        )
}
