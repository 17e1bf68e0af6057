/*
 * Collects authorization facts for a Laravel project: which classes count as policies, where guard
 * data comes from, and where a gate name is used. Policy lookup wraps up to four discovery
 * strategies in one provider, and guard data is delegated to a config cache. Gate usages come from
 * a word search over all files. Each matching string literal is then checked against gate-name
 * completions, first the built-in ones and then, only if none applied, the dynamic ones from
 * project settings.
 */
package com.selvotec.plugin.authorization

import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PsiSearchHelper
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.authorization.guards.AuthConfigCacheProvider
import com.selvotec.plugin.authorization.guards.GuardsInfo
import com.selvotec.plugin.authorization.policies.PoliciesProvider
import com.selvotec.plugin.authorization.policies.discovery.AllStrategiesPolicies
import com.selvotec.plugin.authorization.policies.discovery.AssignedByAttributePolicies
import com.selvotec.plugin.authorization.policies.discovery.AutoDiscoveryPolicies
import com.selvotec.plugin.authorization.policies.discovery.ServiceProviderPolicies
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.getAllPhpFiles
import com.selvotec.plugin.extension.FixedClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.getCodeGenerationNamespacePart

@FixedClass
class LaravelAuthorization {

    var kebabCasePolicies = true

    companion object {
        /**
         * Written in PHP's fully qualified form with a leading backslash, so it can be compared
         * with PHP class FQNs.
         */
        const val authServiceProviderFqn = "\\Illuminate\\Foundation\\Support\\Providers\\AuthServiceProvider"
    }

    fun getPoliciesProvider(settings: LaravelIdeaSettings): PoliciesProvider {
        // listOfNotNull drops any strategy whose factory returns null, so the combined provider
        // may hold fewer than four, in the order listed.
        return AllStrategiesPolicies(listOfNotNull(
            AssignedByAttributePolicies(settings),
            ServiceProviderPolicies.discoverInServiceProviders(settings),
            ServiceProviderPolicies.discoverAuthProvider(settings),
            AutoDiscoveryPolicies(settings)
        ))
    }

    fun looksLikePolicy(phpClass: PhpClass, settings: LaravelIdeaSettings): Boolean {
        val fqn = phpClass.fqn
        // Any one test is enough: \App\Auth\PostPolicy passes on its suffix alone, and
        // \App\Policies\Post passes on its namespace.
        return fqn.contains("\\Policies\\") || fqn.endsWith("Policy") ||
                fqn.contains(getCodeGenerationNamespacePart(settings, "createPolicy"))
    }

    fun getGuardsInfo(settings: LaravelIdeaSettings): GuardsInfo {
        return AuthConfigCacheProvider.getGuardsInfo(settings)
    }

    /**
     * Pairs a navigable element with the in-project path of the file that was searched, for
     * display.
     */
    class AuthGateUsage(val element: NavigatablePsiElement, val filePath: String)

    fun getGateUsages(name: String, settings: LaravelIdeaSettings): List<AuthGateUsage> {
        val usages = arrayListOf<AuthGateUsage>()
        /**
         * The lambda runs once per file whose literals contain the word; returning true keeps the
         * search going.
         */
        PsiSearchHelper.getInstance(settings.project).processAllFilesWithWordInLiterals(
            name, GlobalSearchScope.allScope(settings.project)
        ) { file ->
            val filePath = settings.getInProjectPath(file) ?: return@processAllFilesWithWordInLiterals true
            if (file is PhpFile) {
                usages.addAll(
                    findAllPolicies(file, name)
                        .filterIsInstance<NavigatablePsiElement>()
                        .map { AuthGateUsage(it, filePath) }
                )
            } else {
                // Blade templates: search inside their embedded PHP files
                if (BladeSettings.getInstance(file.project) != null) {
                    // Usages found in embedded PHP files get the Blade file's path, not the
                    // embedded file's.
                    file.getAllPhpFiles().forEach {
                        usages.addAll(
                            findAllPolicies(it, name)
                                .filterIsInstance<NavigatablePsiElement>()
                                .map { AuthGateUsage(it, filePath) }
                        )
                    }
                }
            }
            true
        }

        return usages
    }

    /**
     * Only literals whose contents equal key exactly are checked. With modelFqn set, a literal
     * counts only if its next parameter types include that class. Literals with no match are
     * dropped.
     */
    fun findAllPolicies(phpFile: PhpFile, key: String, modelFqn: String? = null): List<PsiElement> {
        return PsiTreeUtil.collectElementsOfType(phpFile, StringLiteralExpression::class.java)
            .filter { it.contents == key }
            .mapNotNull {
                var result: PsiElement? = null
                var completed = false
                // If several gate completions match, the last one seen wins.
                Gates.completion.processCompletions(it) { context, completion ->
                     if (completion is GateNamesCompletion) {
                         if (modelFqn != null) {
                             if (GateNamesCompletion.getNextParameterTypes(context)?.contains(modelFqn) == true) {
                                 result = context.referenceElement
                             }
                         } else {
                             result = context.referenceElement
                         }
                        // Set even when the model filter rejected the match, so the fallback runs
                        // only when no built-in gate completion applied at all.
                        completed = true
                     }
                }

                // Fall back to the project's dynamic completions when the built-in ones found nothing
                if (!completed) {
                    // Same test as above, but nothing is marked complete, since no later stage
                    // follows.
                    LaravelIdeaSettings.getInstance(it.project).dynamicConfig.completion.completion.processCompletions(it) { context, completion ->
                        if (completion is GateNamesCompletion) {
                            if (modelFqn != null) {
                                if (GateNamesCompletion.getNextParameterTypes(context)?.contains(modelFqn) == true) {
                                    result = context.referenceElement
                                }
                            } else {
                                result = context.referenceElement
                            }
                        }
                    }
                }
                result
            }
    }
}
