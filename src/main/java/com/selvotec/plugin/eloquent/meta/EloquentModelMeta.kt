/*
 * Describes one Eloquent model: its name, ordered fields and relations, primary key, and the
 * timestamp and soft-delete column names, from which serviceFieldNames derives the columns the
 * framework manages itself.
 */
package com.selvotec.plugin.eloquent.meta

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.eloquent.meta.field.EloquentField
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelation

interface EloquentModelMeta {
    val fqn: Fqn

    fun orderedFieldsAndProperties(): List<EloquentField>
    fun orderedFields(): List<EloquentField>
    fun orderedRelations(): List<EloquentRelation>
    val relationsFieldMap: Map<String, EloquentRelation>
    val primaryKey: String
    fun hasTimestamps(): Boolean
    val createdAtFieldName: String
    val updatedAtFieldName: String
    fun hasSoftDeletes(): Boolean
    val softDeletedFieldName: String
    val serviceFieldNames: List<String>
        get() {
            // Order is created, updated, soft-deleted; with timestamps off and soft deletes on
            // this is just [softDeletedFieldName]; a column name is only read when its flag is
            // set.
            val manualRules =
                (if (hasTimestamps()) {
                    if (hasSoftDeletes()) {
                        listOf(
                            createdAtFieldName,
                            updatedAtFieldName,
                            softDeletedFieldName
                        )
                    } else {
                        listOf(
                            createdAtFieldName,
                            updatedAtFieldName
                        )
                    }
                } else {
                    if (hasSoftDeletes()) listOf(softDeletedFieldName) else emptyList()
                })
            // The primary key is always appended last, so the list is never empty.
            return manualRules + primaryKey
        }
}
