/*
 * Offers field completion for one string inside a PHP array literal, where the class to search
 * depends on the strings written earlier in the same array. The one ClassFieldReference made here
 * gets a class supplier that first takes the starting classes from fetchClass. It then collects
 * the preceding strings with getPreviousFields and passes both to calculateFieldTypes. Whatever
 * that returns is the class list the reference searches for fields.
 */
package com.selvotec.plugin.misc.classFields

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getStringValues
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.common.stringValues.staticStringValueResolver

class ClassDeepArrayedFieldsCompletion(
  private val lookupFactory: StringLiteralLookupElementFactory,
  private val fetchClass: (CompletionContext) -> List<String>?,
  private val fetchFields: (PhpClass) -> Collection<Field>,
  private val filterFields: (Field) -> Boolean,
) : StringReferences {
  override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
    return listOf(ClassFieldReference(
      target,
      target.defaultRange,
      lookupFactory,
      context,
      parameter@{
        // A null from fetchClass makes the supplier return null, which ClassFieldReference treats
        // as no classes and so no fields.
        val classes = fetchClass(context) ?: return@parameter null
        // The supplier runs on every resolve or completion call, so the preceding strings are read
        // again from the current array each time.
        val fields = getPreviousFields(target.element)

        calculateFieldTypes(context, classes, fields)
      },
      fetchFields,
      filterFields
    ))
  }

  // Collects the string keys that precede the current array entry.
  private fun getPreviousFields(e: PsiElement): List<String> {
    // The target's parent is taken as the array entry, and that entry's parent must be the array
    // literal; any other shape yields no preceding strings.
    val arrayValue = e.parent ?: return emptyList()
    val array = arrayValue.parent as? ArrayCreationExpression ?: return emptyList()

    val result = mutableListOf<String>()
    for (element in array.getStringValues(staticStringValueResolver)) {
      // Stops at the target's own entry, so only strings before it count: for 'user', 'address',
      // then the target, the result is [user, address].
      if (element.element == arrayValue) break

      result.add(element.value)
    }

    return result
  }
}
