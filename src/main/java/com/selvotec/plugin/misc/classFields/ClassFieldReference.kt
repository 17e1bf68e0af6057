/*
 * A reference over part of a string literal that resolves to and completes class fields. The field
 * list is rebuilt on every call: fetchClass names classes by fully qualified name, each name is
 * looked up in the PHP index, and fetchFields and filterFields pick the fields. resolve returns
 * the first field whose name matches the referenced text, and getVariants offers each field name
 * once.
 */
package com.selvotec.plugin.misc.classFields

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.references.RangedReference
import com.selvotec.plugin.extension.smartGoTo.IdeHelperMethodsAndFieldsGotoHandler

class ClassFieldReference(
    target: CompletionTarget,
    range: TextRange,
    private val lookupFactory: StringLiteralLookupElementFactory,
    private val context: CompletionContext,
    private val fetchClass: (CompletionContext) -> List<String>?,
    private val fetchFields: (PhpClass) -> Collection<Field>,
    private val filterFields: (Field) -> Boolean,
) : RangedReference(target, range) {
    override fun resolve(): PsiElement? {
        val name = target.getString(range)
        // Classes are searched in the order fetchClass gives them, so when several share a field
        // name, the first one wins.
        val field = getFields(context).find {
            it.name == name
        } ?: return null

        // Falls back to the field itself when the goto handler finds no real source, whether it
        // returns null or an empty list.
        return IdeHelperMethodsAndFieldsGotoHandler.findFieldRealSources(listOf(field))?.firstOrNull() ?: field
    }

    override fun getCanonicalText() = "Class field"

    override fun getVariants(): Array<Any> {
        // Distinct, so a name declared in several matched classes shows up as one completion
        // entry.
        return getFields(context).map { it.name }.distinct().map {
            lookupFactory.create(it, target)
        }.toTypedArray()
    }

    private fun getFields(context: CompletionContext): List<Field> {
        val classes = fetchClass(context) ?: return listOf()

        // One fully qualified name can match several classes in the index, and the fields of all
        // of them are collected.
        return classes.flatMap { classname ->
            context.settings.phpIndex.getClassesByFQN(classname).flatMap { php ->
                fetchFields(php).filter { field ->
                    filterFields(field)
                }
            }
        }
    }
}
