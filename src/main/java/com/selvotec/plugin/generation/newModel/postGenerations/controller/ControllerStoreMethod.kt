/*
 * Builds the PHP store action that creates a model record and appends it to classCode.methods. The
 * request parameter is typed with the class chosen by NewModelControllerDto. Validation follows
 * one of two paths: inline validate rules when no form request exists, or validated() from the
 * form request otherwise.
 */
package com.selvotec.plugin.generation.newModel.postGenerations.controller

import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.lorlalin.plugin_pack.linkedListOf

class ControllerStoreMethod(
    classCode: ClassCode,
    private val controllerDto: NewModelControllerDto
) : ClassCodePart(classCode) {
    override fun addCode() {
        val storeMethod = linkedListOf<String>().apply {
            val requestClassFqn = classCode.addFqn(controllerDto.requestClassFqn)
            add("public function store($requestClassFqn \$request)")
            add("{")

            val modelClassFqn = classCode.addFqn(controllerDto.modelClassFqn)
            if (controllerDto.hasPolicy()) {
                // create is checked against the class because no instance exists yet.
                add("\$this->authorize('create', $modelClassFqn::class);")
                add("")
            }

            if (controllerDto.needValidateCall()) {
                add("\$data = \$request->validate([")
                add(controllerDto.getValidationRulesCode())
                add("]);")
                add("")
            }

            // This must match the needValidateCall branch above, since $data exists in the
            // generated PHP only when the inline validation block was emitted.
            val createCode = if (controllerDto.needValidateCall()) {
                "$modelClassFqn::create(\$data)"
            } else {
                "$modelClassFqn::create(\$request->validated())"
            }
            add("return ${controllerDto.wrapByJsonResource(classCode, createCode)};")
            add("}")
        }
        classCode.methods.add(storeMethod)
    }
}
