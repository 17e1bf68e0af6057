/*
 * Always adds the Eloquent HasFactory trait to the generated model class through ClassTraits,
 * whatever the dto or settings hold.
 */
package com.selvotec.plugin.generation.newModel.models.parts

import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassTraits

class NewModelHasFactoryPart: NewModelPart {
    override fun modifyModelClass(modelClass: ClassCode, dto: NewModelDto) {
        ClassTraits(modelClass, setOf(EloquentSpecificClasses.hasFactoryTraitFqn.value))
    }
}
