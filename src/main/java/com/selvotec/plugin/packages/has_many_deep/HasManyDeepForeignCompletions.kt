/*
 * Resolves and completes key names for a deep relation by mapping a string literal's index in its
 * enclosing array onto the relation chain. That chain holds the parent model, then the
 * intermediate references, then the related model. Navigation and completion both rebuild the
 * chain through HasManyDeepUtils on every call, then delegate to the selected
 * RelationReferenceWrapper. modelsListOffset shifts which chain entry a given array index selects.
 */
package com.selvotec.plugin.packages.has_many_deep

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.eloquent.database.completions.DatabaseCompletions
import com.selvotec.plugin.packages.PackageCompletionContextUtil

class HasManyDeepForeignCompletions(
    private val modelsListOffset: Int,
    private val lookupFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
) : StringCompletion, GotoHandler {
    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        if (sourceElement !is StringLiteralExpression) {
            return null
        }

        // Navigation gets no completion context, so one is built from the parameter list for this
        // package. When none can be built, no targets are returned.
        val context = PackageCompletionContextUtil.createParameterListContext(EloquentHasManyDeepPackage::class, sourceElement)
            ?: return null

        return getGotoTargets(context, PhpStringLiteralTarget(sourceElement))?.toTypedArray()
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        val tables = DatabaseCompletions.getProjectTables(context.settings)
        val references = HasManyDeepUtils.collectUsedReferences(context, tables, context.project)
            ?: return null

        val elementPosition = HasManyDeepUtils.guessLiteralPositionInArray(target.element)
            ?: return null

        // With two intermediate references the chain has four entries, indices 0 to 3. A literal
        // at array index 1 with modelsListOffset 1 selects entry 2, the second intermediate
        // reference.
        return references[elementPosition + modelsListOffset].findElements(target.contents)
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // The position is checked before the tables and chain are built, so a literal outside an
        // array causes no table lookup.
        val elementPosition = HasManyDeepUtils.guessLiteralPositionInArray(target.element)
            ?: return

        val tables = DatabaseCompletions.getProjectTables(context.settings)
        val references = HasManyDeepUtils.collectUsedReferences(context, tables, context.project)
            ?: return

        set.addAllElements(references[elementPosition + modelsListOffset].lookupItems(target, lookupFactory))
    }
}
