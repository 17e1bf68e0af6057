/*
 * Helpers shared by the has-many-deep completions: a trait check on the enclosing class, turning a
 * call argument into a RelationReferenceWrapper, assembling the full relation chain, and finding a
 * literal's index within its array. Failed resolution yields null or
 * RelationReferenceWrapper.EMPTY instead of throwing.
 */
package com.selvotec.plugin.packages.has_many_deep

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.helpers.getPossibleClassFqnFromReference
import com.selvotec.plugin.common.helpers.getValues
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.isEloquentModel
import com.selvotec.plugin.eloquent.database.models.DatabaseTables
import com.selvotec.plugin.eloquent.relations.EloquentRelationUtil
import com.selvotec.plugin.eloquent.wrappers.RelationReferenceWrapper

object HasManyDeepUtils {
    /**
     * Compares against the exact fully qualified trait name, including the leading backslash. An
     * element outside any class gives null, and the == true comparison turns that into false.
     */
    fun hasRequiredTrait(element: PsiElement): Boolean {
        return PsiTreeUtil.getParentOfType(element, PhpClass::class.java)?.traitNames
            ?.contains("\\Staudenmeir\\EloquentHasManyDeep\\HasRelationships") == true
    }

    fun collectUsedReferences(
        context: CompletionContext,
        tables: DatabaseTables,
        project: Project,
    ): List<RelationReferenceWrapper>? {
        val thisModel = EloquentRelationUtil.getParentModelReferenceWrapper(context)
            ?: return null

        val endModel = EloquentRelationUtil.getRelatedModelReferenceWrapper(context)
            ?: return null

        // The intermediate references must be an array literal in the second argument. Any other
        // expression yields null rather than a partial chain.
        val referenceArray = context.getParameter(1) as? ArrayCreationExpression
            ?: return null

        // Each array value is wrapped in order, so an unresolvable value still keeps its slot as
        // EMPTY. This keeps later chain indices aligned with the array indices that
        // guessLiteralPositionInArray reports.
        val referencesList = referenceArray.getValues().map { referenceWrapper(it, project, tables) }

        // Full chain: parent model, intermediate references, related model
        return listOf(thisModel) + referencesList + listOf(endModel)
    }

    fun referenceWrapper(element: PsiElement, project: Project, tables: DatabaseTables): RelationReferenceWrapper {
        return when (element) {
            is MemberReference -> {
                // Of the possible class names the reference may point to, the first one that is an
                // Eloquent model is used. If none is, the result is EMPTY.
                element.getPossibleClassFqnFromReference()
                    ?.firstOrNull { it.isEloquentModel(project) }
                    ?.eloquentInfo(project)
                    ?.let { RelationReferenceWrapper(info = it, table = null) }
                    ?: RelationReferenceWrapper.EMPTY
            }

            is StringLiteralExpression -> {
                // A string is treated as a table name and looked up among the project's tables. An
                // unknown name gives EMPTY.
                tables.findTable(element.contents)
                    ?.let { RelationReferenceWrapper(info = null, table = it) }
                    ?: RelationReferenceWrapper.EMPTY
            }

            else -> RelationReferenceWrapper.EMPTY
        }
    }

    /**
     * Finds the nearest enclosing array and the element's index among its values. An index of -1,
     * meaning the element is not one of those values, becomes null.
     */
    fun guessLiteralPositionInArray(element: PsiElement): Int? {
        return PsiTreeUtil.getParentOfType(element, ArrayCreationExpression::class.java)
                ?.getValues()
                ?.indexOf(element)
                ?.takeIf { it != -1 }
    }
}
