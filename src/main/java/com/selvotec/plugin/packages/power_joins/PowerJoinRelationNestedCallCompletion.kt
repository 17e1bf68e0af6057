/*
 * Offers completion and go-to-declaration for relation names in a dotted string passed as the
 * first call argument, resolving each segment against the Eloquent model info of every candidate
 * class in the context. Both paths walk the chain through collectChainedRelations; completion
 * offers the relations found there, minus names already used as array keys, while navigation
 * returns the relation methods whose name matches the target.
 */
package com.selvotec.plugin.packages.power_joins

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.completion.contexts.ParameterListCompletionContext
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.meta.relation.PsiEloquentRelation
import com.lorlalin.plugin_pack.linkedListOf

class PowerJoinRelationNestedCallCompletion(
    private val lookupFactory: StringLiteralLookupElementFactory
) : StringCompletion, GotoHandler {
    private val duplicateFinder = ArrayKeysDuplicateFinder.INSTANCE

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // Completion needs the first argument to be a literal string; any other expression yields
        // no suggestions.
        val usedRelationsLiteral = context.getParameter(0) as? StringLiteralExpression ?: return
        // Names already used elsewhere as keys in the same array are excluded, so one relation is
        // not offered twice.
        val duplicates = duplicateFinder.findDuplicates(target)
        context.getPossibleClassFqn()?.forEach { eloquentFqn ->
            val info = eloquentFqn?.eloquentInfo(context.project) ?: return@forEach
            collectChainedRelations(usedRelationsLiteral.contents, info)
                .filter { (name, _) -> name !in duplicates }
                .forEach { (name, relation) ->
                    val display = relation.modelClassFqn()?.presentableFqn ?: ""
                    set.addElement(lookupFactory.create(CompletionString(name, display), target))
                }
        }
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        // Navigation is off unless the package service exists and reports itself enabled.
        if (sourceElement.project.getService(LaravelPowerJoinsPackage::class.java)?.enabled() != true) {
            return null
        }
        val element = sourceElement as? StringLiteralExpression ?: return null
        // Only a literal sitting directly as a call argument qualifies, because a parameter-list
        // context is needed to build the completion context.
        val parameter = element.parent as? Parameter ?: return null
        val list = parameter.parent as? ParameterList ?: return null
        return getGotoTargets(
            ParameterListCompletionContext.create(list, parameter),
            PhpStringLiteralTarget(element),
        )?.toTypedArray()
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        // Unlike complete, this accepts any argument with a static string value, not only a
        // literal.
        val usedRelations = context.getParameter(0)?.getStaticStringValue() ?: return null
        val name = target.contents
        val result = mutableListOf<PsiElement>()
        val classFqns = context.getPossibleClassFqn() ?: return null
        classFqns.forEach { eloquentFqn ->
            val info = eloquentFqn?.eloquentInfo(context.project) ?: return@forEach
            collectChainedRelations(usedRelations, info).filter { it.first == name }.forEach {
                result.add(it.second.method)
            }
        }
        // Once candidate classes are known, the result is an empty list rather than null when
        // nothing matches.
        return result
    }

    private fun collectChainedRelations(
        relationString: String,
        info: EloquentInfo
    ): List<Pair<String, PsiEloquentRelation>> {
        val result = linkedListOf<Pair<String, PsiEloquentRelation>>()
        var classInfo = info
        // Each segment is looked up on the model reached so far, e.g. "posts.comments" on User
        // finds posts on User, then comments on the posts model.
        for (it in relationString.split(".")) {
            // An unknown segment is skipped without moving on, so "posts.x.comments" still
            // resolves comments on the posts model.
            val relation = classInfo.relations[it] ?: continue
            // A relation whose target model has no info is left out of the result, and the walk
            // stays on the current model.
            classInfo = relation.classInfo() ?: continue
            result.add(Pair(it, relation))
        }
        return result
    }
}
