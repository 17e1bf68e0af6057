/*
 * Builds the PHP index action, which returns every record of the model, and appends it to
 * classCode.methods. When a policy exists, authorization uses viewAny against the model class
 * rather than an instance. The result is passed through the JSON resource's collection method when
 * one is configured.
 */
package com.selvotec.plugin.generation.newModel.postGenerations.controller

import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.lorlalin.plugin_pack.linkedListOf

class ControllerIndexMethod(
    classCode: ClassCode,
    private val controllerDto: NewModelControllerDto
) : ClassCodePart(classCode) {

    override fun addCode() {
        val indexMethod = linkedListOf<String>().apply {
            add("public function index()")
            add("{")

            // This is registered before either branch because the authorize line and both return
            // forms all use the model class name.
            val modelClassNameCode = classCode.addFqn(controllerDto.modelClassFqn)
            if (controllerDto.hasPolicy()) {
                add("\$this->authorize('viewAny', $modelClassNameCode::class);")
                add("")
            }

            val jsonResourceFqn = controllerDto.jsonResourceFqn
            if (jsonResourceFqn != null) {
                val jsonResourceCode = classCode.addFqn(jsonResourceFqn)
                add("return $jsonResourceCode::collection($modelClassNameCode::all());")
            } else {
                add("return $modelClassNameCode::all();")
            }
            add("}")
        }

        classCode.methods.add(indexMethod)
    }
}
