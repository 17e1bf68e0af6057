/*
 * Narrows a base wrapper's Eloquent info to a single relation, whose name is read as a string from
 * a call argument and looked up in the base info's relations.
 */
package com.selvotec.plugin.eloquent.wrappers

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.meta.relation.PsiEloquentRelation

class EloquentParametrizedRelationWrapper(
    private val baseWrapper: EloquentInfoWrapper,
    private val relationParameterIndex: Int,
    private val context: CompletionContext,
) : EloquentInfoWrapper() {
    override fun eloquentInfo(): EloquentInfo? {
        // This is recomputed on every call, and a non-string argument gives null.
        val relationName = context.getParameter(relationParameterIndex).getStringValue()?.value ?: return null

        // A missing base info or an unknown relation name yields null before classInfo is reached.
        val relationClass = (baseWrapper.eloquentInfo()?.relations?.get(relationName) as PsiEloquentRelation?)?.classInfo()

        return relationClass
    }
}
