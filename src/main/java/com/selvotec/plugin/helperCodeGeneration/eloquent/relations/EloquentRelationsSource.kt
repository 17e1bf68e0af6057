/*
 * Declares how a model's relation list is obtained from its Eloquent info and a helper-code
 * generation context.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent.relations

import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.helperCodeGeneration.eloquent.EloquentHelperCodeContext

interface EloquentRelationsSource {
    fun getModelRelations(info: EloquentInfo, context: EloquentHelperCodeContext): List<EloquentModelRelation>
}
