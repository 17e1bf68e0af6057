/*
 * Adds a checkbox, unchecked by default, whose state is stored under the "addFillable" id. When
 * ticked it contributes one NewModelFillablePart to the generated model, and when unticked it
 * contributes no parts.
 */
package com.selvotec.plugin.generation.newModel.simpleOptions

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.newModel.models.parts.NewModelFillablePart
import com.selvotec.plugin.generation.newModel.models.parts.NewModelPart

class NewModelAddFillableOption(settings: LaravelIdeaSettings): NewModelSimpleOption(
    settings,
    "addFillable",
    "add \$fillable array to the model class",
    checkedByDefault = false,
) {
    override fun getInnerNewModelParts(selected: Boolean): List<NewModelPart> =
        if (selected) listOf(NewModelFillablePart()) else listOf()
}
