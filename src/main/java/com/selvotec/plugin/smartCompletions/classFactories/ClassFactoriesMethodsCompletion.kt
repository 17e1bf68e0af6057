/*
 * Offers to insert definition() and configure() into a class extending the Eloquent factory base
 * class, each only when the class does not declare that method itself. Each item renders as the
 * method signature. On insertion it produces a full public method with the caret placed in its
 * body.
 */
package com.selvotec.plugin.smartCompletions.classFactories

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.smartCompletions.SmartClassMethodsCompletion
import com.selvotec.plugin.smartCompletions.StringWithCaret
import com.selvotec.plugin.smartCompletions.lookups.NewMethodLookup
import icons.LaravelIcons

/** definition() and configure() methods of a class based model factory */
object ClassFactoriesMethodsCompletion : SmartClassMethodsCompletion {
    override fun addCompletions(phpClass: PhpClass, baseClasses: List<String>, settings: LaravelIdeaSettings, set: CompletionResultSet) {
        // Only classes whose given base classes include the factory FQN get these items.
        if (EloquentSpecificClasses.factoryFqn.toString() !in baseClasses) return

        // Only the class's own methods count, so a definition inherited from a parent class does
        // not hide the item.
        if (phpClass.findOwnMethodByName("definition") == null) {
            // The return type hint text comes from the code generation settings. The caret lands
            // inside the returned array.
            set.addElement(FactoryMethodLookup("definition", settings.codeGeneration.getReturnString("array"), "return [\n            <caret>\n        ];"))
        }
        if (phpClass.findOwnMethodByName("configure") == null) {
            // The caret follows "$this->", ready for a chained call. The backslash escapes the
            // Kotlin string template.
            set.addElement(FactoryMethodLookup("configure", settings.codeGeneration.getReturnString("static"), "return \$this-><caret>;"))
        }
    }

    private class FactoryMethodLookup(
        private val methodName: String,
        private val returnTypeHint: String,
        private val body: String,
    ) : NewMethodLookup() {
        override fun getLookupString(): String = methodName

        /**
         * The item also matches when the user types "publicFunction".
         */
        override fun getAllLookupStrings(): Set<String> = setOf(methodName, "publicFunction")

        override fun renderElement(presentation: LookupElementPresentation) {
            presentation.itemText = "public function $methodName()$returnTypeHint"
            presentation.icon = LaravelIcons.laravel
        }

        /**
         * Uses four spaces before the braces and eight before the body, matching class-member
         * indentation. The use-class inserter is not needed for this code.
         */
        override fun getInsertingStringWithCaret(getUseClassInserter: () -> UseClassInserter): StringWithCaret =
            StringWithCaret("public function $methodName()$returnTypeHint\n    {\n        $body\n    }")
    }
}
