/*
 * Wraps one user-defined model field, which becomes this part's only field and its single
 * migration line.
 */
package com.selvotec.plugin.generation.newModel.models.parts

import com.selvotec.plugin.generation.LaravelCodeGeneration
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.generation.newModel.models.NewModelField

class NewModelFieldPart(private val field: NewModelField): NewModelPart {
    override val fields = listOf(field)

    override fun getMigrationCode(codeGeneration: LaravelCodeGeneration, usages: ClassUsagesSet): List<Pair<Int, String>> {
        // The pair's number is 20, compared with 10 for the id part and 50 for each index line.
        return listOf(20 to field.getMigrationCode(codeGeneration))
    }
}
