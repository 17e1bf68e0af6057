/*
 * Offers completion and go-to-declaration for chained Eloquent "through" relation calls inside a
 * model method. Both addCompletions and getGotoDeclarationTargets ask getRelatedCompletions for a
 * map from relation name to PsiEloquentRelation. That map comes from the eloquentInfo of the
 * enclosing class, or, after a throughX call, from the class that relation X points to. Completion
 * turns each key into a method name with a "through" or "has" prefix, and go-to strips that prefix
 * again to pick the matching relation's method.
 */
package com.selvotec.plugin.eloquent.relations

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.meta.relation.PsiEloquentRelation
import com.lorlalin.plugin_pack.strings.capitalize

class EloquentThroughDynamicRelationsCompletionProvider : CompletionProvider<CompletionParameters>(), GotoHandler {
    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        set: CompletionResultSet
    ) {
        // Completion runs only when the caret's parent is parsed as a field reference; anything
        // else yields no items.
        val reference = parameters.position.parent as? FieldReference ?: return
        val completions = getRelatedCompletions(reference) ?: return
        // On $this the first step is offered, so relation key "posts" becomes "throughPosts"; on
        // any other receiver the next step is offered, so "posts" becomes "hasPosts".
        val prefix = if (PhpLangUtil.isThisReference(reference.classReference)) "through" else "has"
        completions.forEach { (key, value) ->
            val methodName = prefix + key.capitalize()
            // Each lookup shows the related model's FQN as type text, falling back to an empty
            // string when the model class is unknown.
            set.addElement(
                DynamicThroughRelationMethodLookup(
                    methodName,
                    value.modelClassFqn()?.presentableFqn ?: ""
                )
            )
        }
    }

    private fun getRelatedCompletions(reference: MemberReference): Map<String, PsiEloquentRelation>? {
        val containingMethod = PsiTreeUtil.getParentOfType(reference, Method::class.java) ?: return null
        // A method with no declared return type gives null here, and the elvis below turns that
        // into true, so every relation is offered.
        val declaredReturnTypes = containingMethod.typeDeclaration?.declaredType?.types
        // Without a HasManyThrough return type only single relations are offered
        val relationDefinedAsHasMany =
            declaredReturnTypes?.contains(EloquentSpecificClasses.hasManyThrough.value) ?: true
        val containingClass = PsiTreeUtil.getParentOfType(reference, PhpClass::class.java) ?: return null
        val info = containingClass.eloquentInfo() ?: return null
        if (PhpLangUtil.isThisReference(reference.classReference)) {
            // The filter keeps a relation when multi relations are allowed or when the relation is
            // single.
            return info.relations.filter { !(!relationDefinedAsHasMany && it.value.isMulti()) }
        } else {
            val throughReference =
                PsiTreeUtil.getChildrenOfTypeAsList(reference, MethodReference::class.java)
                    .firstOrNull { it.name?.startsWith("through") == true } ?: return null
            // Maps the chained call back to a relation key, so "throughAuthor" becomes "author"; a
            // missing relation or an unresolved related class gives null.
            val relationName = throughReference.name?.removePrefix("through")?.replaceFirstChar { it.lowercaseChar() } ?: return null
            val relation = info.relations[relationName] ?: return null
            val relatedInfo = relation.classInfo() ?: return null
            // Relations are taken from the related model, so the next step continues the chain
            // from there.
            return relatedInfo.relations.filter { !(!relationDefinedAsHasMany && it.value.isMulti()) }
        }
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val parentReference = PsiTreeUtil.getParentOfType(sourceElement, MethodReference::class.java) ?: return null
        val expectedName = parentReference.name ?: return null
        // Names starting with neither prefix are not handled by this handler.
        val expectedPrefix = if (expectedName.startsWith("has"))
            "has"
        else if (expectedName.startsWith("through"))
            "through"
        else return null
        // For example, "hasComments" becomes "comments".
        val relationName = expectedName.removePrefix(expectedPrefix).replaceFirstChar { it.lowercaseChar() }
        // The method reference itself is passed, so the $this check and the search for a through
        // call inside getRelatedCompletions run against this call.
        val relatedCompletions = getRelatedCompletions(parentReference) ?: return null
        // When no key matches, the result is an empty array rather than null.
        return relatedCompletions.filter {
            it.key == relationName
        }.map { (_, v) -> v.method }.toTypedArray()
    }
}
