/*
 * Presents a model that is still being defined in a NewModelDto as an EloquentModelMeta, so code
 * that reads existing models can read it too. Every member recomputes its answer from dto.parts on
 * each call, and nothing is cached. Fields and relations come out in part order, then in the order
 * each part lists them. Key, timestamp and soft-delete names come from the first part of the
 * matching type, with default names when that part is absent.
 */
package com.selvotec.plugin.generation.newModel.postGenerations.eloquentMeta

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.eloquent.meta.field.EloquentDatabaseBasedField
import com.selvotec.plugin.eloquent.meta.field.EloquentField
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelation
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.generation.newModel.models.NewModelField
import com.selvotec.plugin.generation.newModel.models.parts.NewModelIdField
import com.selvotec.plugin.generation.newModel.models.parts.NewModelSoftDeletesPart
import com.selvotec.plugin.generation.newModel.models.parts.NewModelTimestampsPart

class NewModelEloquentModelMeta constructor(
    private val modelFqn: Fqn,
    private val dto: NewModelDto,
) : EloquentModelMeta {

    override val fqn: Fqn get() = modelFqn

    /**
     * No extra properties are modelled, so the fields alone make up the list.
     */
    override fun orderedFieldsAndProperties(): List<EloquentField> = this.orderedFields()

    /**
     * Every field becomes a database-based field, and all of them share the same decimalAsString
     * setting from the DTO.
     */
    override fun orderedFields(): List<EloquentField> = this.dto.parts.flatMap { it.fields }.map { field: NewModelField ->
        EloquentDatabaseBasedField(
            name = field.name,
            databaseFieldType = field.type.databaseType,
            isNullable = field.nullable,
            decimalIsString = this.dto.settings.helperCode.decimalAsString,
        )
    }

    override fun orderedRelations(): List<EloquentRelation> = this.dto.parts.flatMap { it.relations }

    /**
     * associateBy keeps the last relation when two relations share a fieldName.
     */
    override val relationsFieldMap: Map<String, EloquentRelation> get() = this.dto.parts.flatMap { it.relations }.associateBy { it.fieldName }

    /**
     * Falls back to "id" when there is no id part or that part has no fields.
     */
    override val primaryKey: String get() = this.dto.parts.filterIsInstance<NewModelIdField>().firstOrNull()?.fields?.firstOrNull()?.name ?: "id"

    override fun hasTimestamps() = this.dto.hasTimestamps()

    /**
     * Takes the last field of the first timestamps part, so a part with only one field gives the
     * same name here as createdAtFieldName.
     */
    override val updatedAtFieldName: String get() = this.dto.parts.filterIsInstance<NewModelTimestampsPart>().firstOrNull()?.fields?.lastOrNull()?.name ?: "updated_at"

    override val createdAtFieldName: String get() = this.dto.parts.filterIsInstance<NewModelTimestampsPart>().firstOrNull()?.fields?.firstOrNull()?.name ?: "created_at"

    override fun hasSoftDeletes() = this.dto.parts.any { it is NewModelSoftDeletesPart }

    /**
     * Falls back to "deleted_at" when there is no soft-deletes part or it has no fields.
     */
    override val softDeletedFieldName: String get() = this.dto.parts.filterIsInstance<NewModelSoftDeletesPart>().firstOrNull()?.fields?.firstOrNull()?.name ?: "deleted_at"

}
