/*
 * Offers a relation method skeleton for one relation type, with the caret on the empty method name
 * and a body that returns $this->methodName(). The return type is the relation class, whose name
 * is supplied to the settings' return string through the use-class inserter.
 */
package com.selvotec.plugin.smartCompletions.eloquent.lookups

import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.smartCompletions.StringWithCaret
import com.selvotec.plugin.smartCompletions.lookups.NewMethodLookup
import icons.LaravelIcons

/** A new relation method with the caret at its name: public function <caret>(): HasMany { return $this->hasMany(); } */
class NewRelationMethodLookup(
    private val settings: LaravelIdeaSettings,
    private val methodName: String,
    private val returnClassFqn: Fqn,
) : NewMethodLookup() {
    override fun getLookupString(): String = methodName

    /**
     * The lookup string is the relation method name itself, such as hasMany, plus the
     * publicFunction alias.
     */
    override fun getAllLookupStrings(): Set<String> = setOf(methodName, "publicFunction")

    override fun renderElement(presentation: LookupElementPresentation) {
        // The popup text uses the class's short name and leaves the method name blank, mirroring
        // the inserted template.
        presentation.itemText = "public function (): ${returnClassFqn.className} { return \$this->$methodName(); }"
        presentation.icon = LaravelIcons.laravel
    }

    override fun getInsertingStringWithCaret(getUseClassInserter: () -> UseClassInserter): StringWithCaret {
        val insert = getUseClassInserter()
        // Passing a lambda means insertFqn, and so any import, runs only if getReturnString
        // invokes it.
        val returnTypeHint = settings.codeGeneration.getReturnString { insert.insertFqn(returnClassFqn) }
        return StringWithCaret(
            "public function <caret>()$returnTypeHint\n" +
                "    {\n" +
                "        return \$this->$methodName();\n" +
                "    }"
        )
    }
}
