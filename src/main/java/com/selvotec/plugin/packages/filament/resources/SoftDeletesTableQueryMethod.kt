/*
 * Emits a protected getTableQuery override that drops Eloquent's SoftDeletingScope, so the
 * resource table also lists soft-deleted records.
 */
package com.selvotec.plugin.packages.filament.resources

import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart

class SoftDeletesTableQueryMethod(
    resourceClassCode: ClassCode,
    private val resourceCode: FilamentResourceCode,
) : ClassCodePart(resourceClassCode) {
    override fun addCode() {
        // The scope class is registered through addFqn and written as "<name>::class" inside the
        // array passed to withoutGlobalScopes.
        classCode.methods.add(
            listOf(
                "${resourceCode.getMethodDeclarationString("getTableQuery", "protected", false)}(): ${classCode.addFqn(EloquentSpecificClasses.eloquentBuilderFqn)}",
                "{",
                "return parent::getTableQuery()",
                "->withoutGlobalScopes([",
                "${classCode.addFqn("\\Illuminate\\Database\\Eloquent\\SoftDeletingScope")}::class,",
                "]);",
                "}",
            )
        )
    }
}
