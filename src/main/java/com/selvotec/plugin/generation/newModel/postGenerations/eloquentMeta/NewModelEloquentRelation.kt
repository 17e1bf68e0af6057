package com.selvotec.plugin.generation.newModel.postGenerations.eloquentMeta

import com.intellij.openapi.project.Project
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelation
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelationMethodInfo

class NewModelEloquentRelation constructor(
    override val name: String,
    val fieldName: String,
    private val relatedModelFqn: String,
    private val project: Project,
) : EloquentRelation {


    override fun classInfo(): EloquentInfo? = eloquentInfo(this.relatedModelFqn, this.project)

    override fun isMulti() = false

    override fun relationMethodInfo(eloquentModelMeta: EloquentModelMeta): EloquentRelationMethodInfo = EloquentRelationMethodInfo(
        methodName = "belongsTo",
        fieldName = this.fieldName,
        pivotTable = null,
        isInDatabase = false,
    )

    override fun modelClassFqn(): String = this.relatedModelFqn

}
