/*
 * Finds every usage of a route name written as a string literal and returns them as navigation
 * symbols. resolveReference builds the full name from the file's route prefix and the route name,
 * which is mapped through the route group when one applies. It then scans all files that contain
 * that word in literals. Matching literals in PHP files, or in the PHP files taken from other
 * files when Blade settings exist, become symbols only when a route-name completion applies to
 * them.
 */
package com.selvotec.plugin.routing.symbols

import com.intellij.model.Symbol
import com.intellij.model.psi.PsiSymbolReference
import com.intellij.openapi.util.TextRange
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PsiSearchHelper
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.getAllPhpFiles
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.helpers.getContentTextRange
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.RouteNameCompletion
import com.selvotec.plugin.routing.completions.RouteNamesCompletion
import com.selvotec.plugin.routing.helpers.getRouteInfo
import com.selvotec.plugin.routing.models.Route
import com.selvotec.plugin.routing.models.RouteTarget
import com.selvotec.plugin.routing.models.Url

class RouteNameUsageReference(private val context: CompletionContext, private val literal: StringLiteralExpression) : PsiSymbolReference {
    override fun getElement(): StringLiteralExpression = literal
    /**
     * The range covers only the literal's contents, so the quotes stay outside the reference.
     */
    override fun getRangeInElement(): TextRange = literal.getContentTextRange()

    override fun resolveReference(): Collection<Symbol> {
        val project = literal.project
        // Only a method-call context can resolve; any other main reference yields no symbols.
        val reference = context.mainReference as? MethodReference ?: return emptyList()
        val routeGroup = context.settings.dynamicConfig.routing.getFullRouteGroupInfo(reference, context.settings)
        // originalFile is used so that route info is read from the real file rather than from an
        // in-memory copy.
        val fileRouteInfo = literal.containingFile?.originalFile?.let { it.getRouteInfo() }

        // With no file route info the prefix is empty, so the search term is the route name alone.
        val prefix = fileRouteInfo?.prefix ?: ""
        // A bare Route built from the literal text is passed through the group, and the name it
        // returns is used; a null result falls back to the raw literal text.
        val routeName = if (routeGroup != null) {
            routeGroup.getRoute(Route(literal.contents, Url.EMPTY, "", RouteTarget.EMPTY))
                ?.name ?: literal.contents
        } else {
            literal.contents
        }

        val storage = PsiSearchHelper.getInstance(literal.project)
        val references: ArrayList<RouteNameUsageSymbol> = arrayListOf()
        val settings = LaravelIdeaSettings.getInstance(project)
        // The search term is the prefix followed by the name, e.g. "admin." and "index" give
        // "admin.index".
        storage.processAllFilesWithWordInLiterals("$prefix$routeName", GlobalSearchScope.allScope(literal.project)) { file ->
            when (file) {
                is PhpFile -> {
                    references += findAllRouteNameCalls(settings, file, "$prefix$routeName")
                }
                else -> {
                    val bladeSettings = BladeSettings.getInstance(file.project)
                    if (bladeSettings != null) {
                        // Non-PHP files are searched only when Blade settings are present.
                        val phpFiles = file.getAllPhpFiles()
                        phpFiles.forEach { psi ->
                            references += findAllRouteNameCalls(settings, psi, "$prefix$routeName")
                        }
                    }
                }
            }
            // Returning true keeps the search going, so symbols from every matching file are
            // gathered.
            true
        }

        return references
    }

    /**
     * Only literals whose contents equal the full name exactly are considered.
     */
    private fun findAllRouteNameCalls(settings: LaravelIdeaSettings, phpFile: PhpFile, routeName: String) = PsiTreeUtil
            .collectElementsOfType(phpFile, StringLiteralExpression::class.java)
            .filter { it.contents == routeName }
            .mapNotNull { literal ->
                var completionContext: CompletionContext? = null
                var found = false
                // When several contexts match, the last one wins.
                RouteNameCompletion.completion.processCompletions(literal) { context, completion ->
                    if (completion is RouteNamesCompletion) {
                        completionContext = context
                        found = true
                    }
                }
                // Fall back to the completions from the dynamic config
                if (!found) {
                    // found is not set in this pass.
                    LaravelIdeaSettings.getInstance(literal.project).dynamicConfig.completion.completion
                            .processCompletions(literal) { context, completion ->
                                if (completion is RouteNamesCompletion) {
                                    completionContext = context
                                }
                            }
                }
                // A literal with no route-name completion, or with a context that has no reference
                // element, gives null and is dropped.
                completionContext?.referenceElement
            }
            .filterIsInstance<NavigatablePsiElement>()
            .map { RouteNameUsageSymbol(it, settings.getInProjectPath(phpFile) ?: "") }
}
