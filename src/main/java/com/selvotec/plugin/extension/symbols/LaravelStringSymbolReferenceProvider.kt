/*
 * Collects symbol references for PHP string literals by asking a fixed list of reference sources
 * in turn and joining their results. Only string literals whose context yields project settings
 * are considered; anything else gets an empty list. No search requests are offered, so this
 * provider supplies references but adds nothing to usage searches.
 */
package com.selvotec.plugin.extension.symbols

import com.intellij.model.Symbol
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReference
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceProvider
import com.intellij.model.search.SearchRequest
import com.intellij.openapi.project.Project
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.extension.symbols.config.ConfigKeyReferences
import com.selvotec.plugin.extension.symbols.translation.TranslationKeyReferences
import com.selvotec.plugin.extension.symbols.translation.TranslationKeyUsageReferences
import com.selvotec.plugin.routing.symbols.RouteNameReferences

/** Hands the config key, translation key and route name symbol references of PHP string literals to the host. */
class LaravelStringSymbolReferenceProvider : PsiSymbolReferenceProvider {
    /**
     * The order of this list is the order of the returned references. Every source sees every
     * literal and decides for itself whether it applies.
     */
    private val providers: List<StringLiteralSymbolReferences> = listOf(
        ConfigKeyReferences(),
        TranslationKeyReferences(),
        TranslationKeyUsageReferences(),
        RouteNameReferences(),
    )

    override fun getReferences(element: PsiExternalReferenceHost, hints: PsiSymbolReferenceHints): Collection<PsiSymbolReference> {
        val literal = element as? StringLiteralExpression ?: return emptyList()
        // A literal without settings gets no references at all.
        val settings = literal.laravelSettings() ?: return emptyList()
        // A null result from a source counts as no references.
        return providers.flatMap { it.getReferences(settings, literal).orEmpty() }
    }

    override fun getSearchRequests(project: Project, target: Symbol): Collection<SearchRequest> = emptyList()
}
