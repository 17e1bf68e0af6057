/*
 * Emits a protected getGlobalSearchEloquentQuery override into a resource class. The override
 * eager-loads the given relations on Filament's global-search query. Its PHPDoc types the returned
 * Eloquent builder with the resource's model class.
 */
package com.selvotec.plugin.packages.filament.resources

import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart

/**
 * relationsString is inserted verbatim between the brackets of ->with([...]), so it must already
 * be a PHP list body, e.g. "'author', 'category'" gives ->with(['author', 'category']).
 */
class GlobalSearchEloquentQueryMethod(
    private val resourceClassCode: ClassCode,
    private val resourceCode: FilamentResourceCode,
    private val relationsString: String,
) : ClassCodePart(resourceClassCode) {
    override fun addCode() {
        classCode.methods.add(
            listOf(
                "/**",
                "* @return ${classCode.addFqn(EloquentSpecificClasses.eloquentBuilderFqn)}<${
                    resourceCode.getModelClassName(
                        resourceClassCode
                    )
                }>",
                "*/",
                "${
                    resourceCode.getMethodDeclarationString(
                        "getGlobalSearchEloquentQuery",
                        "protected",
                        true
                    )
                }(): ${classCode.addFqn(EloquentSpecificClasses.eloquentBuilderFqn)}",
                "{",
                "return parent::getGlobalSearchEloquentQuery()->with([$relationsString]);",
                "}",
            )
        )
    }
}
