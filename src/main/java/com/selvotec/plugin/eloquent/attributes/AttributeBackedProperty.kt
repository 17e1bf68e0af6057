/*
 * Keeps a list of string values that lives in PHP source behind one interface for reading,
 * checking, adding and removing values. The list is either an array literal or an attribute's
 * plain argument list. Values are read from the PSI on every access, so they reflect edits made by
 * insertValue and removeValue. Removing a value deletes its element and a comma directly after it.
 */
package com.selvotec.plugin.eloquent.attributes

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.TokenSet
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.selvotec.plugin.common.helpers.ArrayValueElement
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.getStringValues
import com.selvotec.plugin.extension.intentions.CodeEditUtil
import com.selvotec.plugin.generation.helpers.ArrayValueInsertHelper

sealed interface AttributeBackedProperty {
    val stringValues: List<String>
    fun containsValue(value: String): Boolean
    fun insertValue(value: String)
    fun removeValue(value: String)

    class PropertyOrAttributeArrayValue(private val array: ArrayCreationExpression, private val project: Project) : AttributeBackedProperty {
        // Fixed at construction: true when the array text has no newline, e.g. "['a', 'b']". It is
        // passed to ArrayValueInsertHelper as its layout flag and is not recomputed after later
        // edits.
        private val skipNewlineCreation = !array.text.contains("\n")
        override val stringValues: List<String>
            get() = array.getStringValues().map { it.value}
        override fun containsValue(value: String) = stringValues.contains(value)

        override fun insertValue(value: String) {
            val inserter = ArrayValueInsertHelper("Property Array Value Insertion", project, skipNewlineCreation)
            inserter.insertArrayValue(
                array,
                { arrayCreation ->
                    PhpPsiElementFactory.createPhpPsiFromText(project, TokenSet.create(PhpElementTypes.ARRAY_VALUE), "['$value'")?.also {
                        arrayCreation.addBefore(it, array.lastChild)
                    }
                },
            )
        }

        override fun removeValue(value: String) {
            // Only the first matching value is removed, so duplicates leave later copies. A value
            // that is not present changes nothing.
            val element = findValue(value) ?: return
            val next: PsiElement? = element.element?.let { PhpPsiUtil.getNextSiblingIgnoreWhitespace(it, true) }
            // The comma after the element is removed first. For example, removing 'a' from ['a',
            // 'b'] deletes "'a'" and "," and leaves ['b'] with its spacing. Removing the last
            // value, which has no comma after it, keeps the comma before it.
            if (next?.node?.elementType == PhpTokenTypes.opCOMMA) {
                next.delete()
            }

            element.element?.delete()
        }

        private fun findValue(value: String): ArrayValueElement? {
            return array.getStringValues().firstOrNull { it.value == value }
        }
    }

    /**
     * Each argument of the attribute is one value, as in #[X('a', 'b')].
     */
    class VariadicAttributeValue(val list: ParameterList, private val project: Project) : AttributeBackedProperty {
        override val stringValues: List<String>
            get() = list.parameters.map { it.getStringValue().toString()}
        override fun containsValue(value: String) = stringValues.contains(value)
        override fun insertValue(value: String) {
            // A new string literal for the value is handed to CodeEditUtil.addElementToList along
            // with the argument list.
            val insertingElement = PhpPsiElementFactory.createStringLiteralExpression(project, value, true)
            CodeEditUtil.addElementToList(list, insertingElement)
        }

        override fun removeValue(value: String) {
            val element = findElement(value) ?: return

            val next: PsiElement? = PhpPsiUtil.getNextSiblingIgnoreWhitespace(element, true)
            if (next?.node?.elementType == PhpTokenTypes.opCOMMA) {
                next.delete()
            }

            element.delete()
        }

        private fun findElement(value: String): PsiElement? {
            // Compares each argument's parsed string value, not its source text, and returns the
            // first match.
            return list.parameters.firstOrNull { it.getStringValue()?.value == value }
        }

    }
}
