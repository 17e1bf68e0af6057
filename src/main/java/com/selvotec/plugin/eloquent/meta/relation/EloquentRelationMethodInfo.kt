/*
 * Carries the key details of one relation call, and resolves the foreign field from an explicit
 * override or, failing that, from the related model's primary key.
 */
package com.selvotec.plugin.eloquent.meta.relation

import com.intellij.openapi.project.Project
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo

class EloquentRelationMethodInfo(
        val relationMethod: String,
        val localField: String,
        private val foreignField: String?,
        val outside: Boolean
) {
    val overriddenForeignKey: String? get() = foreignField
    fun getForeignField(relationEloquentInfo: EloquentInfo): String = foreignField ?: relationEloquentInfo.primaryKey

    /**
     * Falls back in order: the explicit foreign field, then the primary key that `eloquentInfo`
     * finds for the class, then the literal "id".
     */
    fun getForeignField(project: Project, relationClassFqn: String): String = foreignField
        ?: relationClassFqn.eloquentInfo(project)?.primaryKey
        ?: "id"
}
