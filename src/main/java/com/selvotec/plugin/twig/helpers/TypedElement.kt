/*
 * Turns a named member with typed parameters and a PhpType return into a completion entry. For a
 * method it uses the method icon. Otherwise it uses the class icon when the return type yields a
 * class FQN, the field icon for non-extendable primitives, and the variable icon in all other
 * cases. Only methods get parameter tail text and an inserted "()" with the caret placed inside.
 * hasChildren reports whether the return type can have members to drill into.
 */
package com.selvotec.plugin.twig.helpers

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.helpers.getPossibleClassFqn
import com.lorlalin.plugin_pack.strings.addPrefix
import com.lorlalin.plugin_pack.strings.addSuffix
import icons.LaravelIcons
import javax.swing.Icon

data class TypedElement(val name: String, val parameters: List<TypedParameter>, val returnType: PhpType, val method: Boolean = false) {
    private fun getIcon(): Icon {
        return getMatchingIcon()
    }

    private fun getMatchingIcon(): Icon {
        if (method) {
            return LaravelIcons.phpMethod
        }
        // A null or empty FQN means the return type does not resolve to a class.
        val possibleClassFqn = returnType.getPossibleClassFqn()
        return if (possibleClassFqn.isNullOrEmpty()) {
            if (returnType.isNotExtendablePrimitiveType) {
                LaravelIcons.phpField
            } else {
                LaravelIcons.phpVariable
            }
        } else {
            LaravelIcons.phpClass
        }
    }
    /**
     * For a method, the parameters are joined with ", " and passed through addPrefix('(') and
     * addSuffix(')').
     */
    private fun getTailText(): String {
        if (!method) {
            return ""
        }
        val typedParametersAsString = this.parameters
            .joinToString(", ")
            .addPrefix('(').addSuffix(')')
        return typedParametersAsString
    }

    fun toLookupElement(): LookupElement {
        return LookupElementBuilder.create(name).withIcon(getIcon())
            .withTypeText(returnType.cleanedStringPresentation())
            .withTailText(
                getTailText()
            )
            .withInsertHandler { context, _ ->
                if (!method) {
                    return@withInsertHandler
                }
                // The offset is read once the name is in place, so "()" lands right after it and
                // the caret moves one column into it.
                val o = context.editor.caretModel.offset
                context.document.insertString(o, "()")
                context.editor.caretModel.moveCaretRelatively(1, 0, false, false, true)
            }
    }

    /**
     * Returns false only for return types that PhpType marks as non-extendable primitives, so such
     * elements are leaves.
     */
    fun hasChildren(): Boolean {
        return !returnType.isNotExtendablePrimitiveType
    }
}
