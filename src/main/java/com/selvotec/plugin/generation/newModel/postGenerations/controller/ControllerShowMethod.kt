/*
 * Builds the PHP show action for a single route-bound model instance and appends it to
 * classCode.methods. When a policy exists, the view ability is checked against that instance.
 */
package com.selvotec.plugin.generation.newModel.postGenerations.controller

import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.lorlalin.plugin_pack.linkedListOf
import com.lorlalin.plugin_pack.strings.decapitalize

class ControllerShowMethod(
    classCode: ClassCode,
    private val controllerDto: NewModelControllerDto
) : ClassCodePart(classCode) {
    override fun addCode() {
        val modelClassFqn = classCode.addFqn(controllerDto.modelClassFqn)
        val modelVariable = "$" + controllerDto.modelClassFqn.className.decapitalize()
        val showMethod = linkedListOf<String>().apply {
            add("public function show($modelClassFqn $modelVariable)")
            add("{")
            if (controllerDto.hasPolicy()) {
                add("\$this->authorize('view', $modelVariable);")
                add("")
            }
            // wrapByJsonResource yields either the bare variable or a resource constructed around
            // it, so this return line works whether or not a JSON resource is generated.
            add("return ${controllerDto.wrapByJsonResource(classCode, modelVariable)};")
            add("}")
        }
        classCode.methods.add(showMethod)
    }
}
