/*
 * Emits the PHP destroy action of a generated controller as a list of lines and appends it to
 * classCode.methods. The model type is registered through classCode.addFqn, and the returned name
 * types the route-bound parameter. The delete authorization is added only when a policy exists,
 * and the action answers with an empty JSON response.
 */
package com.selvotec.plugin.generation.newModel.postGenerations.controller

import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.lorlalin.plugin_pack.linkedListOf
import com.lorlalin.plugin_pack.strings.decapitalize

class ControllerDeleteMethod(
    classCode: ClassCode,
    private val controllerDto: NewModelControllerDto
) : ClassCodePart(classCode) {
    override fun addCode() {
        val modelClassFqn = classCode.addFqn(controllerDto.modelClassFqn)
        // The leading "$" is concatenated as a plain string so that the PHP variable sign reaches
        // the output literally.
        val modelVariable = "$" + controllerDto.modelClassFqn.className.decapitalize()
        val deleteMethod = linkedListOf<String>().apply {
            add("public function destroy($modelClassFqn $modelVariable)")
            add("{")
            if (controllerDto.hasPolicy()) {
                add("\$this->authorize('delete', $modelVariable);")
                add("")
            }
            add("$modelVariable->delete();")
            add("")
            add("return response()->json();")
            add("}")
        }
        classCode.methods.add(deleteMethod)
    }
}
