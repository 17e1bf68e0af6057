/*
 * Emits a public getGlobalSearchResultDetails method into a resource class. The method starts with
 * an empty $details array, runs caller-supplied PHP and returns $details.
 */
package com.selvotec.plugin.packages.filament.resources

import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart

/**
 * phpDoc lines are prepended unchanged. relationsString is placed as one line between blank lines,
 * so it must be valid PHP statements at that spot, and whatever it leaves in $details is returned.
 */
class GlobalSearchResultDetailsMethod(
    resourceClassCode: ClassCode,
    private val phpDoc: List<String>,
    private val resourceCode: FilamentResourceCode,
    private val relationsString: String,
) : ClassCodePart(resourceClassCode) {
    override fun addCode() {
        classCode.methods.add(
            phpDoc + listOf(
                "${
                    resourceCode.getMethodDeclarationString(
                        "getGlobalSearchResultDetails",
                        "public",
                        true
                    )
                }(${classCode.addFqn(EloquentSpecificClasses.eloquentModelClass)} \$record): array",
                "{",
                "\$details = [];",
                "",
                relationsString,
                "",
                "return \$details;",
                "}",
            )
        )
    }
}
