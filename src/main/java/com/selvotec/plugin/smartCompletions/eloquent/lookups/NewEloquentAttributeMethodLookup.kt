/*
 * Offers a new-style attribute method that is protected and returns an Attribute built with make,
 * whose get and set closures pass the value through unchanged. The Attribute class name comes from
 * the use-class inserter, and the caret lands where the method name goes.
 */
package com.selvotec.plugin.smartCompletions.eloquent.lookups

import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.smartCompletions.StringWithCaret
import com.selvotec.plugin.smartCompletions.lookups.NewMethodLookup
import icons.LaravelIcons

/** New-style attribute (accessor and mutator): protected function <caret>(): Attribute */
class NewEloquentAttributeMethodLookup : NewMethodLookup() {
    override fun getLookupString(): String = "attribute"

    /**
     * The aliases let accessor, mutator and protectedFunction find this item too.
     */
    override fun getAllLookupStrings(): Set<String> = setOf(lookupString, "accessor", "mutator", "protectedFunction")

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = "protected function ...(): Attribute"
        presentation.typeText = "Accessor/Mutator"
        presentation.icon = LaravelIcons.laravel
    }

    override fun getInsertingStringWithCaret(getUseClassInserter: () -> UseClassInserter): StringWithCaret {
        // The inserter is fetched once and its returned name is reused for both the return type
        // and the static make call, so the two always match.
        val attributeClassName = getUseClassInserter().insertFqn(EloquentSpecificClasses.newAttributeClassFqn)
        // get and set are passed as PHP named arguments to make.
        return StringWithCaret(
            "protected function <caret>(): $attributeClassName\n" +
                "    {\n" +
                "        return $attributeClassName::make(\n" +
                "            get: fn(\$value) => \$value,\n" +
                "            set: fn(\$value) => \$value,\n" +
                "        );\n" +
                "    }"
        )
    }
}
