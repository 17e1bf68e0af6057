/*
 * One column of a new model that renders its own migration statement: the type supplies the column
 * call, and nullable fields get a nullable() modifier.
 */
package com.selvotec.plugin.generation.newModel.models

import com.selvotec.plugin.generation.LaravelCodeGeneration

class NewModelField(
    val name: String,
    val type: NewModelFieldType,
    val nullable: Boolean,
    val addToCasts: Boolean = true
) {
    fun getMigrationCode(codeGeneration: LaravelCodeGeneration): String {
        return listOf(
            "\$table->",
            type.getMigrationMethodCode(codeGeneration, name),
            if (nullable) "->nullable()" else "",
            ";"
        ).joinToString("")
    }
}
