/*
 * Offers one lookup that adds, as array keys, the model fields also found in the class of the
 * enclosing function's "request" parameter, each filled from the request. It needs at least two
 * model fields, the setting enabled, an enclosing function with such a parameter whose type gives
 * a class FQN, and at least one matching field; each failed check returns an empty list.
 */
package com.selvotec.plugin.eloquent.references.allFields

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.Function
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getPossibleClassFqn
import com.selvotec.plugin.common.lookups.allValues.ArrayAllKeysLookup
import com.selvotec.plugin.eloquent.meta.field.EloquentField
import com.selvotec.plugin.extension.smartGoTo.SmartGoToSettings
import com.selvotec.plugin.request.fields.RequestFields
import icons.LaravelIcons

class AllKeysFromRequestLookupProvider: AllFieldsLookupProvider {
    override fun getCompletions(fields: List<EloquentField>, target: CompletionTarget): List<LookupElement> {
        if (fields.size < 2) return listOf()

        val settings = SmartGoToSettings.getInstance() ?: return listOf()

        if (!settings.eloquentFieldsFromRequestCompletion) return listOf()

        val functionPsi = PsiTreeUtil.getParentOfType(target.element, Function::class.java) ?: return listOf()
        val requestType = functionPsi.parameters
            .find { it.name == "request" }
            ?.type ?: return listOf()

        val requestClassFqn = requestType.getPossibleClassFqn() ?: return listOf()

        // A set makes the membership test cheap. The resulting order follows RequestFields, not
        // the model fields.
        val eloquentFieldNames = fields.map { it.name }.toSet()
        val fieldsFromRequest = RequestFields.findFields(requestClassFqn, target.element)
            .filter { it.first in eloquentFieldNames }
            .map { it.first }

        if (fieldsFromRequest.isEmpty()) return listOf()

        val prefix = settings.eloquentFieldsFromRequestCompletionPrefix
        val postfix = settings.eloquentFieldsFromRequestCompletionPostfix

        // The label names the single field when only one matches. Each value wraps the name in the
        // configured prefix and postfix; with both empty, field "email" maps to "$request->email".
        return listOf(
            ArrayAllKeysLookup(
                target.element,
                if (fieldsFromRequest.size == 1) "Add ${fieldsFromRequest.first()} field from request"
                else "Add All Request Fields",
                fieldsFromRequest.map { it to "\$request->$prefix$it$postfix" },
                target.quoteChar,
                LaravelIcons.eloquent
            ).finalElement
        )
    }

    companion object {
        val INSTANCE = AllKeysFromRequestLookupProvider()
    }
}
