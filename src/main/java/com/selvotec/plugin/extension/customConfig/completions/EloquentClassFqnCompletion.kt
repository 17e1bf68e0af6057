/*
 * Completes and resolves Eloquent model names inside ide.json string values. complete lists the
 * models found through the PHP index and escapes them for JSON, while goTo maps the typed value
 * back to a PHP element for navigation. One shared INSTANCE is registered by the provider for
 * helperCode.eloquent.ignoreClasses.
 */
package com.selvotec.plugin.extension.customConfig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.PhpIndexImpl
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getAllEloquentModelFqn
import com.selvotec.plugin.common.helpers.getAnyByFQNFiltered
import com.selvotec.plugin.common.lookups.SimpleLookup

class EloquentClassFqnCompletion : JsonLiteralCompletion {
    override fun complete(literal: JsonStringLiteral, set: CompletionResultSet) {
        val phpIndex = PhpIndex.getInstance(literal.project)
        // When the index is not a PhpIndexImpl, the method returns without adding any items.
        if (phpIndex !is PhpIndexImpl) return // TODO PhpIndex?
        val models = phpIndex.getAllEloquentModelFqn()
        set.addAllElements(models.map {
            // backslashes are escaped for use inside a JSON string
            SimpleLookup(it.presentableFqn.replace("\\", "\\\\"))
        })
    }
    /**
     * Returns an empty list, not null, when the normalized name matches nothing, so navigation
     * finds no target.
     */
    override fun goTo(literal: JsonStringLiteral): Collection<PsiElement> {
        return listOfNotNull(
            PhpIndex.getInstance(literal.project).getAnyByFQNFiltered(literal.value.getNormalizedNamespace())
        )
    }

    companion object {
        val INSTANCE = EloquentClassFqnCompletion()
    }
}
