/*
 * Suggests and navigates to fields of an Eloquent model for string arguments inside adjacency-list
 * package calls. Completion and go-to-declaration both get a RelationReferenceWrapper from
 * getReferenceModel, so the configured type decides whether the parent model or the related model
 * supplies the fields. Completion turns that wrapper into lookup items. Navigation first builds a
 * context from the PHP string literal, then asks the wrapper for elements matching the literal's
 * text.
 */
package com.selvotec.plugin.packages.adjacency_list.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget
import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.eloquent.relations.EloquentRelationUtil
import com.selvotec.plugin.eloquent.wrappers.RelationReferenceWrapper
import com.selvotec.plugin.packages.PackageCompletionContextUtil
import com.selvotec.plugin.packages.adjacency_list.LaravelAdjacencyListPackage

/**
 * Only the type has to be given; the duplicate finder and lookup factory default to shared
 * singletons.
 */
class AdjacencyListRelationFieldCompletion(
    private val type: RelationFieldCompletionType,
    private val duplicateFinder: DuplicateFinder = ArrayValuesDuplicateFinder.INSTANCE,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE
) : StringCompletion, GotoHandler {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // With no wrapper no model could be resolved from the context, so the result set is left
        // unchanged.
        val model = getReferenceModel(context) ?: return
        set.addAllElements(model.lookupItems(target, lookupElementFactory, duplicateFinder))
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        // Navigation is offered only from PHP string literals; any other element yields null.
        if (sourceElement !is StringLiteralExpression) return null

        // A null context means the literal is not in a parameter list handled by the
        // adjacency-list package, so navigation stops there.
        val context = PackageCompletionContextUtil.createParameterListContext(
            LaravelAdjacencyListPackage::class, sourceElement
        )
            ?: return null

        return getGotoTargets(context, PhpStringLiteralTarget(sourceElement))?.toTypedArray()
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        val model = getReferenceModel(context) ?: return null
        // Matches against the raw text of the target, so an empty literal searches for an empty
        // name.
        return model.findElements(target.contents)
    }

    /**
     * COMPLETE_SELF reads from the parent model and COMPLETE_RELATION from the related model; this
     * exhaustive when needs a branch for every new enum constant.
     */
    private fun getReferenceModel(context: CompletionContext): RelationReferenceWrapper? = when (type) {
        RelationFieldCompletionType.COMPLETE_SELF -> EloquentRelationUtil.getParentModelReferenceWrapper(context)
        RelationFieldCompletionType.COMPLETE_RELATION -> EloquentRelationUtil.getRelatedModelReferenceWrapper(context)
    }
}
