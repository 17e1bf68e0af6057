/*
 * Builds the PHP update action and appends it to classCode.methods. It takes both the request and
 * the route-bound model, and checks the update ability on that instance when a policy exists. It
 * then applies either inline-validated $data or the form request's validated() output, and returns
 * the model, wrapped in a JSON resource when one is generated.
 */
package com.selvotec.plugin.generation.newModel.postGenerations.controller

import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.lorlalin.plugin_pack.linkedListOf
import com.lorlalin.plugin_pack.strings.decapitalize

class ControllerUpdateMethod(
    classCode: ClassCode,
    private val controllerDto: NewModelControllerDto
) : ClassCodePart(classCode) {
    override fun addCode() {
        // The model name and variable are computed once, so the signature, the authorize call, the
        // update call and the return all refer to the same PHP variable.
        val modelClassFqn = classCode.addFqn(controllerDto.modelClassFqn)
        val modelVariable = "$" + controllerDto.modelClassFqn.className.decapitalize()
        val showMethod = linkedListOf<String>().apply {
            val requestClassFqn = classCode.addFqn(controllerDto.requestClassFqn)
            add(
                "public function update(" +
                        "$requestClassFqn \$request, " +
                        "$modelClassFqn $modelVariable" +
                        ")"
            )
            add("{")

            if (controllerDto.hasPolicy()) {
                add("\$this->authorize('update', $modelVariable);")
                add("")
            }

            // The update call sits inside each branch because $data is only defined when inline
            // validation was emitted.
            if (controllerDto.needValidateCall()) {
                add("\$data = \$request->validate([")
                add(controllerDto.getValidationRulesCode())
                add("]);")
                add("")
                add("$modelVariable->update(\$data);")
            } else {
                add("$modelVariable->update(\$request->validated());")
            }

            add("")
            add("return ${controllerDto.wrapByJsonResource(classCode, modelVariable)};")
            add("}")
        }
        classCode.methods.add(showMethod)
    }
}
