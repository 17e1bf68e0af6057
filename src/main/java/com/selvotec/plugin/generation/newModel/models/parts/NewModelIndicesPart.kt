/*
 * Turns the model's migration indices into migration lines, each paired with 50; id lines use 10
 * and field lines use 20.
 */
package com.selvotec.plugin.generation.newModel.models.parts

import com.selvotec.plugin.generation.LaravelCodeGeneration
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.generation.newModel.indexes.MigrationIndex

class NewModelIndicesPart(private val indices: List<MigrationIndex>) : NewModelPart {
    override fun getMigrationCode(codeGeneration: LaravelCodeGeneration, usages: ClassUsagesSet): List<Pair<Int, String>>? {
        // An empty index list gives null, not an empty list.
        if (indices.isEmpty()) {
            return null
        }
        return indices.map { 50 to it.toMigration() }
    }
}
