/*
 * Describes a building block of a generated model, which can add columns, relations, migration
 * lines and changes to the model class. The defaults add nothing. Each migration line carries a
 * priority, and makeMigrationCode merges the lines of all parts into one ordered block.
 */
package com.selvotec.plugin.generation.newModel.models.parts

import com.selvotec.plugin.generation.LaravelCodeGeneration
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.generation.newModel.models.NewModelField
import com.selvotec.plugin.generation.newModel.postGenerations.eloquentMeta.NewModelEloquentRelation
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode

interface NewModelPart {
    val fields: List<NewModelField> get() = listOf()
    val relations: List<NewModelEloquentRelation> get() = listOf()

    fun getMigrationCode(codeGeneration: LaravelCodeGeneration, usages: ClassUsagesSet): List<Pair<Int, String>>? {
        return null
    }
    fun modifyModelClass(modelClass: ClassCode, dto: NewModelDto) {}

    companion object {
        /**
         * Priorities for migration lines, spaced by ten; lower values are emitted first.
         */
        const val MIGRATION_PRIMARY = 10
        const val MIGRATION_FIELDS = 20
        const val MIGRATION_SERVICE_FIELDS = 30
        const val MIGRATION_FOREIGN = 40
        const val MIGRATION_INDEXES = 50

        /**
         * Groups lines by priority, sorts the groups ascending and keeps input order within each
         * group, so [(20,a),(10,b),(20,c)] gives b, a, c on separate lines. An empty list gives an
         * empty string.
         */
        fun makeMigrationCode(parts: List<Pair<Int, String>>): String {
            return parts
                .groupBy({it.first}, {it.second})
                .entries
                .sortedBy{ it.key }
                .joinToString("\n", "", "") {
                    it.value.joinToString("\n", "", "")
                }
        }
    }
}
