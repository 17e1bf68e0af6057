/*
 * Builds a completion factory for string references that offers fields of PHP classes, shaped by
 * the model's options map. register hands the factory to the dynamic config registrar under the
 * references slot. create reads the fieldsFilter, fetchClass, deep and delimiter options and turns
 * them into three lambdas: one fetches fields from a class, one keeps fields by modifier, and one
 * yields the class names to search. These lambdas capture values read when create runs and are
 * passed to either ClassDeepFieldsCompletion or ClassFieldsCompletion.
 */
package com.selvotec.plugin.extension.customConfig.models.completion.registrars

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionsModel
import com.selvotec.plugin.extension.customConfig.models.completion.DynamicConfigCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.StringCompletionFactory
import com.selvotec.plugin.misc.classFields.ClassDeepFieldsCompletion
import com.selvotec.plugin.misc.classFields.ClassFieldsCompletion

internal class ClassFieldsCompletionRegistrar : CompletionRegistrar<StringReferences>() {
    override fun register(model: CompletionsModel, context: RegistrarContext, registrar: DynamicConfigCompletionRegistrar<StringReferences>) {
        registrar.register(context.dynamicConfig.references, this.create(model))
    }

    private fun create(model: CompletionsModel): StringCompletionFactory<StringReferences> {
        val filterMap = (model.options["fieldsFilter"] as? Map<*, *>)
        // Any fetch value other than "all" falls back to "own", including a missing or non-string
        // value.
        val fetch = (filterMap?.get("fetch") as? String) ?: "own"

        // "all" reads phpClass.fields; every other setting reads ownFields, copied into a list to
        // fit the Collection type.
        val fetchFields: (PhpClass) -> Collection<Field> = if (fetch == "all") { phpClass: PhpClass -> phpClass.fields }
            else { phpClass: PhpClass -> phpClass.ownFields.toList() }

        // A missing or non-list modifier option means public fields only.
        val modifiers = (filterMap?.get("modifier") as? List<*>) ?: listOf("public")
        // Lowercasing and intersecting with the three known modifiers drops unknown names and
        // duplicates, so ["Public", "PUBLIC", "static"] becomes {"public"}.
        val filteredModifiers = modifiers.map { (it as String).lowercase() }.intersect(setOf("public", "protected", "private"))

        // Dispatches on the number of distinct known modifiers. Zero, for example an empty list or
        // only unknown names, falls back to public, and all three accept every field.
        val filterFields: (Field) -> Boolean = when (filteredModifiers.size) {
            0 -> { field -> field.modifier.isPublic }
            1 -> when (filteredModifiers.first()) {
                    "private" -> { field -> field.modifier.isPrivate }
                    "protected" -> { field -> field.modifier.isProtected }
                    else -> { field -> field.modifier.isPublic }
            }
            2 -> {
                // With two modifiers, checking for private and then protected tells the three
                // possible pairs apart: private+protected, public+private, or public+protected.
                if (filteredModifiers.any { it == "private" }) {
                    if (filteredModifiers.any { it == "protected" })
                        { field -> field.modifier.isPrivate || field.modifier.isProtected }
                    else
                        { field -> field.modifier.isPublic || field.modifier.isPrivate }
                } else {
                    { field -> field.modifier.isPublic || field.modifier.isProtected }
                }
            }
            else -> { _ -> true }
        }
        // "containingClassField:<name>" reads the string default of a field in the class around
        // the reference. "current" uses the context's possible class FQNs. Any other value is used
        // as a literal class name.
        val fetchClassValue = (model.options["fetchClass"] as? String) ?: "current"
        val fetchClass: (CompletionContext) -> List<String>? = if (fetchClassValue.startsWith("containingClassField:")) {
            { context: CompletionContext ->
                val phpClass = PsiTreeUtil.getParentOfType(context.referenceElement, PhpClass::class.java)
                if (phpClass != null) {
                    val fieldName = fetchClassValue.removePrefix("containingClassField:")
                    // Looks up the field with the flag set to true first, then with it set to
                    // false.
                    val field = phpClass.findFieldByName(fieldName, true) ?: phpClass.findFieldByName(fieldName, false)
                    // Yields null when the field is missing, has no default, or its default has no
                    // string value; otherwise yields a one-element list with that string.
                    field?.defaultValue?.getStringValue()?.value?.let { listOf(it) }
                } else null
            }
        } else if (fetchClassValue == "current") {
            { context: CompletionContext -> context.getPossibleClassFqn()?.filterNotNull() }
        } else {
            { _: CompletionContext -> listOf(fetchClassValue) }
        }


        // A missing or non-boolean deep option selects flat, single-level field completion.
        val deep = (model.options["deep"] as? Boolean) ?: false

        return if (deep) {
            // The delimiter is read only in the deep branch, because only
            // ClassDeepFieldsCompletion takes it.
            val delimiter = (model.options["delimiter"] as? String) ?: "."

            object : StringCompletionFactory<StringReferences>() {
                override fun create(lookupElementFactory: StringLiteralLookupElementFactory) = ClassDeepFieldsCompletion(lookupElementFactory, fetchClass, fetchFields, filterFields, delimiter)
            }
        } else {
            object : StringCompletionFactory<StringReferences>() {
                override fun create(lookupElementFactory: StringLiteralLookupElementFactory) = ClassFieldsCompletion(lookupElementFactory, fetchClass, fetchFields, filterFields)
            }
        }
    }
}
