/*
 * Declares what any model relation exposes: its name, its target model class, its model info,
 * whether it holds many records, and its key details.
 */
package com.selvotec.plugin.eloquent.meta.relation

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.meta.EloquentModelMeta

interface EloquentRelation {
    val name: String
    fun modelClassFqn(): Fqn?
    fun classInfo(): EloquentInfo?
    fun isMulti(): Boolean
    fun relationMethodInfo(eloquentModelMeta: EloquentModelMeta): EloquentRelationMethodInfo?
}
