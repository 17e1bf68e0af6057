/*
 * Offers a closure argument in either long or arrow form, with the parameter text and the need for
 * a return statement taken from SmartLambdaInsertingData. The parameter list is built with the
 * use-class inserter at insertion time, and the caret moves to the <caret> marker inside the
 * inserted closure.
 */
package com.selvotec.plugin.smartCompletions.lambdas

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.psi.PsiElement
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.smartCompletions.CodeCompletionLookup
import com.selvotec.plugin.smartCompletions.StringWithCaret
import icons.LaravelIcons

/** Inserts a typed closure argument: function (Builder $query) {} or fn(Builder $query) => */
class QueryFunctionCompletionLookup(
    private val element: PsiElement,
    private val data: SmartLambdaInsertingData,
    private val shortClosure: Boolean,
) : CodeCompletionLookup() {
    /**
     * Recomputed on each access from shortClosure, which decides both the lookup prefix and the
     * template.
     */
    private val keyword get() = if (shortClosure) "fn" else "function"

    override fun getObject(): Any = element

    /**
     * With shortClosure true, the string is fn followed by data.additionLookupString.
     */
    override fun getLookupString(): String = keyword + data.additionLookupString

    override fun renderElement(presentation: LookupElementPresentation) {
        // The popup shows data.parametersString, while insertion uses getParametersString with the
        // inserter.
        presentation.itemText = if (shortClosure) "fn(${data.parametersString}) => ..." else "function (${data.parametersString}) {...}"
        presentation.icon = LaravelIcons.laravel
    }

    override fun getInsertingStringWithCaret(getUseClassInserter: () -> UseClassInserter): StringWithCaret {
        val parameters = data.getParametersString(getUseClassInserter())
        return if (shortClosure) {
            StringWithCaret("fn($parameters) => <caret>")
        } else {
            // Only the long form needs an explicit return, because an arrow function returns its
            // expression.
            val returnString = if (data.needReturn) "return " else ""
            StringWithCaret("function ($parameters) {\n$returnString<caret>\n}")
        }
    }

    /**
     * Both templates contain the marker, so the caret goes to the start offset plus the marker's
     * position.
     */
    override fun moveCaret(context: InsertionContext, insertingString: StringWithCaret) {
        context.editor.caretModel.moveToOffset(context.startOffset + insertingString.getCaretOffset())
    }
}
