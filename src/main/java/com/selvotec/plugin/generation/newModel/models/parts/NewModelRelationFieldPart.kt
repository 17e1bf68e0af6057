/*
 * Adds a belongs-to relation column to a generated model. It supplies the foreign-key field, its
 * migration lines, an eloquent relation entry and a relation method on the model class. All key
 * details come from one lazily built NewRelationMigrationCode, so the related model's id type and
 * key name are resolved once. Both the field type and the extra belongsTo arguments follow from
 * that object.
 */
package com.selvotec.plugin.generation.newModel.models.parts

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getEloquentRelationFieldNameFromFqn
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.LaravelCodeGeneration
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.generation.newModel.models.NewModelField
import com.selvotec.plugin.generation.newModel.models.NewModelFieldType
import com.selvotec.plugin.generation.newModel.postGenerations.eloquentMeta.NewModelEloquentRelation
import com.selvotec.plugin.generation.newModel.settings.NewRelationMigrationCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.lorlalin.plugin_pack.strings.fromSnakeToLowerCamelCase

class NewModelRelationFieldPart (
    private val settings: LaravelIdeaSettings,
    private val fieldName: String,
    private val relatedModelFqn: Fqn,
    private val nullable: Boolean,
): NewModelPart {

    /**
     * Built on first access by fields, getMigrationCode or modifyModelClass, then reused by all
     * three.
     */
    private val migrationCode by lazy {
        NewRelationMigrationCode(
            settings,
            fieldName,
            relatedModelFqn,
            relatedModelFqn.eloquentInfo(settings.project),
            nullable
        )
    }
    /**
     * Uses the same methodName as the generated model method, so the relation entry and the method
     * name always match.
     */
    override val relations: List<NewModelEloquentRelation>
        get() = listOf(
            NewModelEloquentRelation(methodName, fieldName, relatedModelFqn, settings.project)
        )

    override val fields: List<NewModelField> get() {
        // The when is exhaustive, so a new RelatedIdType value fails to compile until a branch is
        // added here.
        val type = when (migrationCode.relatedIdType) {
            NewRelationMigrationCode.RelatedIdType.INT -> NewModelFieldType.unsignedInteger
            NewRelationMigrationCode.RelatedIdType.UUID -> NewModelFieldType.uuid
            NewRelationMigrationCode.RelatedIdType.ULID -> NewModelFieldType.ulid
        }

        return listOf(NewModelField(fieldName, type, nullable, false))
    }

    override fun getMigrationCode(codeGeneration: LaravelCodeGeneration, usages: ClassUsagesSet): List<Pair<Int, String>>
        = migrationCode.getMigrationCode(usages)

    override fun modifyModelClass(modelClass: ClassCode, dto: NewModelDto) {
        val returnString = settings.codeGeneration.getReturnString {
            modelClass.addFqn(EloquentSpecificClasses.belongsToRelationFqn)
        }

        // Extra belongsTo arguments: a non-"id" owner key needs both keys, e.g. owner_id with uuid
        // gives both quoted names. A field name that differs from the default derived from the
        // related class passes just the foreign key. Otherwise nothing is added.
        val fieldParameterCode = if (migrationCode.relatedId != "id") {
            ", ${quote(fieldName)}, ${quote(migrationCode.relatedId)}"
        } else if (fieldName != relatedModelFqn.getEloquentRelationFieldNameFromFqn()) {
            ", ${quote(fieldName)}"
        } else ""

        modelClass.methods += listOf(
            "public function ${methodName}()${returnString}",
            "{",
            "return \$this->belongsTo(" + modelClass.addFqn(relatedModelFqn) + "::class" + fieldParameterCode + ");",
            "}"
        )
    }

    private fun quote(s: String) = settings.codeGeneration.quote(s)

    /**
     * Strips a trailing _id, then camel-cases, so parent_post_id becomes parentPost.
     */
    private val methodName: String get() = fieldName.removeSuffix("_id").fromSnakeToLowerCamelCase()
}
