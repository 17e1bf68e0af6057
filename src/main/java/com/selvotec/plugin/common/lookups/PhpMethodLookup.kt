/*
 * Completion items for PHP methods, built either from a PSI Method or from a CachedMacroCall and
 * handled through one private MethodMeta interface. Rendering shows the method name, the method
 * icon and the formatted parameter list as tail text. On insertion, when addBrackets is set, "()"
 * is added after the name and the caret is placed inside or after the brackets.
 */
package com.selvotec.plugin.common.lookups

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.jetbrains.php.PhpPresentationUtil
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.helperCodeGeneration.macro.CachedMacroCall
import icons.LaravelIcons

/**
 * The constructor is private, so instances come only from the two create overloads, and both
 * default addBrackets to true.
 */
class PhpMethodLookup private constructor(
    private val methodMeta: MethodMeta,
    private val addBrackets: Boolean
) : LookupElement() {
    /**
     * Read once at construction, so later changes to the method are not reflected, and a failing
     * PSI read leaves it empty.
     */
    val methodName = methodMeta.name

    companion object {
        fun create(method: Method, addBrackets: Boolean = true): PhpMethodLookup {
            return PhpMethodLookup(PhpMethodMeta(method), addBrackets)
        }

        fun create(cachedMethod: CachedMacroCall, addBrackets: Boolean = true): PhpMethodLookup {
            return PhpMethodLookup(CachedMethodMeta(cachedMethod), addBrackets)
        }
    }

    override fun getLookupString(): String {
        return methodName
    }

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = methodName
        presentation.icon = LaravelIcons.phpMethod
        presentation.tailText = methodMeta.parametersString
    }

    override fun handleInsert(context: InsertionContext) {
        super.handleInsert(context)

        if (!addBrackets) return

        // Caret goes inside the brackets when the method takes parameters, after them otherwise
        val moveOffset = try {
            // The caret stays before the inserted "(", so with the name ending at offset 10 and
            // "()" at 10..12, a move of 1 lands at 11 between the brackets and a move of 2 lands
            // at 12. If hasParameters throws, the caret goes inside.
            if (methodMeta.hasParameters()) 1 else 2
        } catch (e: Throwable) {
            1
        }

        val offset = context.editor.caretModel.offset
        context.document.insertString(offset, "()")
        context.editor.caretModel.moveCaretRelatively(moveOffset, 0, false, false, true)
    }

    private interface MethodMeta {
        val name: String
        val parametersString: String
        fun hasParameters(): Boolean
    }

    /**
     * Wraps PSI access so that name and parameter text fall back to empty strings on any
     * Throwable.
     */
    private class PhpMethodMeta(private val method: Method) : MethodMeta {
        override val name: String
            get() = try {
                method.name
            } catch (e: Throwable) {
                ""
            }

        override val parametersString: String
            get() = try {
                val builder = StringBuilder()
                // PhpPresentationUtil writes the parameter list into the builder, which becomes
                // the tail text.
                PhpPresentationUtil.formatParameters(builder, method.parameters)
                builder.toString()
            } catch (e: Throwable) {
                ""
            }

        override fun hasParameters(): Boolean {
            // Not guarded here, so an exception reaches handleInsert, which then uses the
            // inside-brackets offset.
            return method.getParameter(0) != null
        }
    }

    private class CachedMethodMeta(private val cachedMethod: CachedMacroCall) : MethodMeta {
        override val name: String
            get() = cachedMethod.methodName
        override val parametersString: String
            get() = cachedMethod.getParametersStringPresentation()

        override fun hasParameters(): Boolean {
            return cachedMethod.hasParameters()
        }
    }
}
