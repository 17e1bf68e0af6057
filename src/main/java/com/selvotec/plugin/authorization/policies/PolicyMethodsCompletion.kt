/*
 * Builds completion items for Laravel policy ability names from the models and methods that
 * policiesProvider reports, named in the format chosen by PolicyNameFormatter. Plain ability names
 * are always offered. When model lookups are requested, it adds two kinds of items ahead of them.
 * The first kind comes from PHP variables whose types resolve to policy models, and covers methods
 * that take parameters. The second kind comes from the model matched to the enclosing class, and
 * covers methods that take none. These items carry priority 100, while the plain names are
 * unweighted.
 */
package com.selvotec.plugin.authorization.policies

import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpNamedElement
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.findAllUseFqn
import com.selvotec.plugin.common.helpers.getPossibleClassFqnListWithDeepTypeFetch
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.separateByCase
import icons.LaravelIcons

class PolicyMethodsCompletion(
    private val settings: LaravelIdeaSettings,
    private val context: CompletionContext,
    private val target: CompletionTarget
) {

    private val policiesProvider = settings.authorization.getPoliciesProvider(settings)
    private val nameFormatter = PolicyNameFormatter(settings.authorization)

    /**
     * The first type with a non-null method list wins, so any later types are ignored; when no
     * type matches, the result is empty.
     */
    fun getLookupsForTypes(types: Collection<String>): List<LookupElement> {
        val methods = types.firstNotNullOfOrNull { type -> policiesProvider.getMethodsForModel(type) }
        return methods?.map { SimpleLookup(it.getCompletionName(nameFormatter), LaravelIcons.gate) } ?: emptyList()
    }

    /**
     * The result is ordered as variable items, then class items, then every known ability name.
     */
    fun getLookups(showModelLookups: Boolean): List<LookupElement> {
        val allMethodLookups = policiesProvider.allMethods.map { SimpleLookup(nameFormatter.toPreferredFormat(it), LaravelIcons.gate) }
        if (!showModelLookups) return allMethodLookups
        return getVariableLookups() + getClassLookups() + allMethodLookups
    }

    /**
     * Every declared variable in scope can yield one item per parameterised method of each model
     * its type may resolve to.
     */
    private fun getVariableLookups(): List<LookupElement> {
        val referenceElement = context.referenceElement ?: return emptyList()
        return VariableImpl.collectDeclarations(referenceElement, false, null)
            .filterIsInstance<PhpNamedElement>()
            .flatMap { v ->
                v.type.getPossibleClassFqnListWithDeepTypeFetch(settings.project)
                    .mapNotNull { policiesProvider.getMethodsForModel(it) }
                    .flatten()
                    .filter { it.hasParameters }
                    .map {
                        PrioritizedLookupElement.withPriority(
                            VariablePolicyLookup(it.getCompletionName(nameFormatter), target.quoteChar, v.name),
                            100.0
                        )
                    }
            }
    }

    /**
     * The enclosing class is matched to a single model in three steps: by name, then by the PHP
     * index, then by use imports. Any step that leaves exactly one model stops the search.
     */
    private fun getClassLookups(): List<LookupElement> {
        val phpClass = PsiTreeUtil.getParentOfType(context.referenceElement, PhpClass::class.java) ?: return emptyList()
        val className = phpClass.name
        val classNameParts = className.separateByCase()
        val modelsFqn = policiesProvider.allModelFqn

        // For example, if separateByCase splits PostCommentPolicy into Post, Comment and Policy,
        // then both Post and PostComment pass this filter.
        var filteredByClassName = modelsFqn.filter {
            className.contains(it.className) && it.className.separateByCase().all { name -> name in classNameParts }
        }

        // The index check runs only on a tie and may drop every candidate, which leaves the
        // use-import fallback.
        if (filteredByClassName.size > 1) {
            val phpIndex = settings.phpIndex
            filteredByClassName = filteredByClassName.filter { phpIndex.getClassesByFQN(it.value).isNotEmpty() }
        }

        if (filteredByClassName.size == 1) return getModelNoParametersMethodLookups(filteredByClassName.first().value)
        if (filteredByClassName.size > 1) {
            // Prefer the model whose class name has the most case-separated parts
            val maxParts = filteredByClassName.maxOf { it.className.separateByCase().size }
            // In the PostComment example, PostComment has two parts against one for Post, so it
            // wins. An equal top count gives no winner.
            val leaders = filteredByClassName.filter { it.className.separateByCase().size == maxParts }
            if (leaders.size == 1) return getModelNoParametersMethodLookups(leaders.first().value)
        }

        // This is reached whenever the name steps fail; exactly one imported model FQN is
        // required.
        val useModels = modelsFqn.map { it.value }.intersect(findAllUseFqn(phpClass).toSet())
        if (useModels.size == 1) return getModelNoParametersMethodLookups(useModels.first())

        return emptyList()
    }

    /**
     * This keeps only parameterless methods, the opposite of the filter in getVariableLookups.
     */
    private fun getModelNoParametersMethodLookups(modelFqn: String): List<LookupElement> {
        val methods = policiesProvider.getMethodsForModel(modelFqn) ?: return emptyList()
        return methods
            .filter { !it.hasParameters }
            .map {
                PrioritizedLookupElement.withPriority(
                    ClassPolicyLookup(it.getCompletionName(nameFormatter), target.quoteChar, modelFqn),
                    100.0
                )
            }
    }
}
