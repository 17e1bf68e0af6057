/*
 * Builds PHP type signatures for a chain of field accesses from known class types and converts
 * them for the project with getConvertedTypes. It returns null when there are no starting types or
 * when any field name fails isCorrectClassName.
 */
package com.selvotec.plugin.misc.classFields

import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.isCorrectClassName
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.helpers.getConvertedTypes

fun calculateFieldTypes(context: CompletionContext, currentTypes: List<String>?, fields: List<String>): List<String>? = when {
    currentTypes.isNullOrEmpty() -> null
    // With no fields, the input types pass through unchanged. For example, type A with fields x
    // and y folds to "#P#P#CA.x.y".
    fields.isEmpty() -> currentTypes
    fields.any { !it.isCorrectClassName() } -> null
    else -> PhpType().apply {
        // Chains a field-access signature onto each class type, one "#P" level per field
        currentTypes.forEach { type ->
            add(fields.fold<String, String>("#C$type") { result, name ->
                "#P$result.$name"
            })
        }
    }.getConvertedTypes(context.project)
}
