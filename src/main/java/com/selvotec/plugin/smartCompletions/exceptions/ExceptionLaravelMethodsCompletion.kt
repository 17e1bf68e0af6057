/*
 * Adds report and render method items inside a class whose base classes include one of three
 * exception classes, skipping either method the class already declares. report uses the shared
 * empty void template. render has its own item that imports Request and, through the return
 * string, Response, and puts the caret inside the response call.
 */
package com.selvotec.plugin.smartCompletions.exceptions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.smartCompletions.SmartClassMethodsCompletion
import com.selvotec.plugin.smartCompletions.StringWithCaret
import com.selvotec.plugin.smartCompletions.lookups.EmptyVoidMethodLookup
import com.selvotec.plugin.smartCompletions.lookups.NewMethodLookup
import icons.LaravelIcons

/** report() and render() methods that Laravel calls on an exception */
object ExceptionLaravelMethodsCompletion : SmartClassMethodsCompletion {
    /**
     * These are fully qualified names with a leading backslash, and baseClasses entries must match
     * one of them exactly as strings.
     */
    private val exceptionClasses = setOf("\\Exception", "\\Throwable", "\\RuntimeException")

    override fun addCompletions(phpClass: PhpClass, baseClasses: List<String>, settings: LaravelIdeaSettings, set: CompletionResultSet) {
        // For example, baseClasses containing \RuntimeException passes, while a list holding only
        // names outside this set gets no items.
        if (baseClasses.none { it in exceptionClasses }) return

        // findOwnMethodByName looks only at the class's own methods, so an inherited report does
        // not suppress the item.
        if (phpClass.findOwnMethodByName("report") == null) {
            set.addElement(EmptyVoidMethodLookup(settings, "report", "public"))
        }
        if (phpClass.findOwnMethodByName("render") == null) {
            set.addElement(RenderMethodLookup(settings))
        }
    }

    private class RenderMethodLookup(private val settings: LaravelIdeaSettings) : NewMethodLookup() {
        override fun getLookupString(): String = "render"

        override fun getAllLookupStrings(): Set<String> = setOf(lookupString, "publicFunction")

        override fun renderElement(presentation: LookupElementPresentation) {
            presentation.itemText = "public function render(Request \$request)"
            presentation.icon = LaravelIcons.laravel
        }

        override fun getInsertingStringWithCaret(getUseClassInserter: () -> UseClassInserter): StringWithCaret {
            val insert = getUseClassInserter()
            // Request is imported before Response and unconditionally, because the parameter type
            // is always written.
            val requestClassName = insert.insertFqn(Fqn("\\Illuminate\\Http\\Request"))
            // The Response import happens only if getReturnString calls the lambda.
            val returnTypeHint = settings.codeGeneration.getReturnString { insert.insertFqn(Fqn("\\Illuminate\\Http\\Response")) }
            return StringWithCaret(
                "public function render($requestClassName \$request)$returnTypeHint\n" +
                    "    {\n" +
                    "        return response(<caret>);\n" +
                    "    }"
            )
        }
    }
}
