/*
 * Offers completion and go-to targets for request field names written as string array indexes, by
 * tracing the indexed expression back to a method call on a request-like object. Both `complete`
 * and `getGotoTargets` resolve that call through `getMethodReference`.
 * `getFieldsFromMethodReference` then picks the fields by the called method's name: inline rules
 * arrays, every field of the request class, only the fields named in the arguments, or all fields
 * minus or plus the arguments. Each field is a pair of its name and the PSI element that declares
 * it; completion uses the names and navigation uses the elements.
 */
package com.selvotec.plugin.request.fields

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.looksLikeARealClassFqn
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget
import com.selvotec.plugin.common.helpers.getStringKeyValuesWithElements
import com.selvotec.plugin.common.helpers.getStringKeys
import com.selvotec.plugin.common.helpers.getStringValues
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.helpers.findLastAssignedValue
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory

object ArrayIndexRequestFieldsCompletion : FieldsCompletion {
    override fun complete(context: RequestCompletionContext, set: CompletionResultSet, lookupFactory: StringLiteralLookupElementFactory) {
        // When the completion element is not a string literal, `target` stays null and plain
        // `SimpleLookup` entries are added instead of factory-built ones.
        val target = (context.completionElement as? StringLiteralExpression)?.let { PhpStringLiteralTarget(it )}
        val methodReference = getMethodReference(context.element) ?: return

        // `distinct` drops only pairs equal in both name and element, so one name declared in two
        // places can still be offered twice.
        getFieldsFromMethodReference(methodReference).distinct().forEach {
            if (target != null) {
                set.addElement(lookupFactory.create(it.first, target))
            } else {
                set.addElement(SimpleLookup(it.first))
            }
        }
    }

    override fun getGotoTargets(context: RequestCompletionContext): List<PsiElement>? {
        val methodReference = getMethodReference(context.element) ?: return null
        getFieldsFromMethodReference(methodReference).forEach {
            // The first field whose name matches the current text exactly wins, and later pairs
            // with the same name are never returned.
            if (it.first == context.currentText) {
                return listOf(it.second)
            }
        }

        return null
    }

    /**
     * Methods whose result carries every field of the request class; "validate" reaches this set
     * only when its array arguments yield no string keys.
     */
    private val allFieldsMethods = setOf("all", "validate", "validated")

    private fun getFieldsFromMethodReference(methodReference: MethodReference): List<Pair<String, PsiElement>> {
        val fields = mutableListOf<Pair<String, PsiElement>>()
        val methodName = methodReference.name

        // For inline rules, each key of an array argument becomes a field paired with its value
        // element, e.g. validate(['name' => 'required']) yields "name". With no keys found, it
        // falls through to the name-based choice below.
        if (methodName == "validate" || methodName == "validateWithBag") {
            val arrays = methodReference
                .parameters
                .filterIsInstance<ArrayCreationExpression>()

            fields.addAll(arrays.flatMap {
                it.getStringKeyValuesWithElements().map {
                    pair -> Pair(pair.key, pair.value.element)
                }
            })

            if (fields.isNotEmpty()) return fields
        }

        return when (methodName) {
            in allFieldsMethods -> {
                getAllRequestFieldsFromMethodReference(methodReference)
            }
            "only" -> {
                return getFieldsFromMethodParameters(methodReference)
            }
            "safe" -> {
                // With arguments, `safe` behaves like `only`; with none, it returns every field.
                if (methodReference.parameters.isNotEmpty()) {
                    return getFieldsFromMethodParameters(methodReference)
                }

                return getAllRequestFieldsFromMethodReference(methodReference)
            }
            "except" -> {
                // Example: except('password') on a request whose fields are name and password
                // leaves only name.
                val exceptFields = getFieldsFromMethodParameters(methodReference).map { it.first }
                return getAllRequestFieldsFromMethodReference(methodReference)
                    .filter { !exceptFields.contains(it.first) }
            }
            "merge" -> {
                // The string keys of array arguments are appended to the existing fields, and any
                // repeated names are kept.
                return getAllRequestFieldsFromMethodReference(methodReference) + getFieldsFromArrayKeys(methodReference)
            }
            else -> {
                listOf()
            }
        }
    }

    private fun getAllRequestFieldsFromMethodReference(methodReference: MethodReference): List<Pair<String, PsiElement>> {
        val classReference = methodReference.classReference ?: return listOf()
        // The first converted type that looks like a real class FQN is used; without one, no
        // fields are returned.
        val requestClassFqn = classReference.type.getConvertedTypes(methodReference.project)
            .firstOrNull { it.looksLikeARealClassFqn() } ?: return listOf()

        // A `ValidatedInput` produced by a call, as in $request->safe()->all(), is resolved by
        // recursing into that inner call, so the fields come from the request class behind it.
        if (requestClassFqn == "\\Illuminate\\Support\\ValidatedInput" && classReference is MethodReference) {
            return getAllRequestFieldsFromMethodReference(classReference)
        }

        return RequestFields.findFields(requestClassFqn, methodReference)
    }

    private fun getFieldsFromMethodParameters(methodReference: MethodReference): List<Pair<String, PsiElement>> {
        return methodReference.parameters.flatMap {
            when (it) {
                is ArrayCreationExpression -> {
                    // Array arguments contribute their string values rather than their keys, e.g.
                    // only(['a', 'b']) yields a and b.
                    it.getStringValues().map { pair -> Pair(pair.value, pair.element) }
                }
                is StringLiteralExpression -> {
                    listOf(Pair(it.contents, it))
                }
                else -> listOf()
            }
        }
    }

    private fun getFieldsFromArrayKeys(methodReference: MethodReference): List<Pair<String, PsiElement>> {
        return methodReference.parameters
            .filterIsInstance<ArrayCreationExpression>()
            .flatMap {
                it.getStringKeys().map { pair -> Pair(pair.key, pair.element) }
            }
    }

    // Follows variable assignments back to a method call, at most [depth] steps deep
    private fun getMethodReference(element: PsiElement, depth: Int = 5): MethodReference? {
        // With the default depth of 5, a call reached after at most four assignment hops is found.
        // One more hop returns null, which also ends assignment cycles.
        if (depth == 0) {
            return null
        }

        if (element is MethodReference) {
            return element
        }

        if (element is Variable) {
            // If the last assigned value is not a `PhpTypedElement`, the search ends with null.
            return getMethodReference(element.findLastAssignedValue() as? PhpTypedElement ?: return null, depth - 1)
        }

        return null
    }
}
