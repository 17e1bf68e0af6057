/*
 * Helpers for Eloquent relation code: collect `$this` method calls in a method's return, and wrap
 * the Eloquent info of the parent model (from the completion context) or the related model (from
 * the first call argument) in a RelationReferenceWrapper.
 */
package com.selvotec.plugin.eloquent.relations

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.helpers.getPossibleClassFqnFromReference
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.wrappers.RelationReferenceWrapper

object EloquentRelationUtil {
    fun findReturningMethodReference(method: Method): List<MethodReference> {
        // Only the first return statement in the method is read; each `$this` variable whose
        // parent is a method reference yields that call, so `return $this->hasMany(X::class);`
        // gives the hasMany call.
        return PsiTreeUtil.findChildOfType(method, PhpReturn::class.java)?.argument?.let {
            PsiTreeUtil.findChildrenOfType(it, Variable::class.java)
                .filter { variable -> PhpLangUtil.isThisReference(variable) }
                .mapNotNull { variable -> variable.parent as? MethodReference }
        } ?: emptyList()
    }

    /**
     * Candidate class FQNs are tried in order, skipping null entries; the first with Eloquent info
     * wins, otherwise null.
     */
    fun getParentModelReferenceWrapper(context: CompletionContext): RelationReferenceWrapper? =
        context
            .getPossibleClassFqn(false)
            ?.firstNotNullOfOrNull { it?.eloquentInfo(context.project) }
            ?.let { RelationReferenceWrapper(it, null) }

    /**
     * The first argument must be a member reference; its possible class FQNs are tried in order
     * until one has Eloquent info.
     */
    fun getRelatedModelReferenceWrapper(context: CompletionContext): RelationReferenceWrapper? =
        (context.getParameter(0) as? MemberReference)
            ?.getPossibleClassFqnFromReference()
            ?.firstNotNullOfOrNull { it.eloquentInfo(context.project) }
            ?.let { RelationReferenceWrapper(it, null) }
}
