/*
 * Describes a single-valued belongsTo relation from the new model to an existing model class. The
 * relation is stored on the new model's field fieldName. The related model's info is looked up
 * again through the project on every classInfo call.
 */
package com.selvotec.plugin.generation.newModel.postGenerations.eloquentMeta

import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelation
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelationMethodInfo

class NewModelEloquentRelation constructor(
    override val name: String,
    val fieldName: String,
    private val relatedModelFqn: Fqn,
    private val project: Project,
) : EloquentRelation {


    /**
     * The result may be null, so callers must handle a related class with no info.
     */
    override fun classInfo(): EloquentInfo? = this.relatedModelFqn.eloquentInfo(this.project)

    override fun isMulti() = false

    /**
     * Always belongsTo, with fieldName as the local key and no foreign field given.
     */
    override fun relationMethodInfo(eloquentModelMeta: EloquentModelMeta): EloquentRelationMethodInfo = EloquentRelationMethodInfo(
        relationMethod = "belongsTo",
        localField = this.fieldName,
        foreignField = null,
        outside = false,
    )

    override fun modelClassFqn(): Fqn = this.relatedModelFqn

}
