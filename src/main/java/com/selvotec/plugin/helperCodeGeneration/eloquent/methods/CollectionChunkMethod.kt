/*
 * Builds the PHP stub of a `chunk` method and appends it to `classCode.methods` as one list of
 * lines. It copies the parameters of the given PHP method into the signature and docblock. The
 * return is declared as a two-level array of the model class or a `Collection` of the generated
 * class.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent.methods

import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart

class CollectionChunkMethod(
    classCode: ClassCode,
    private val modelClassName: String,
    private val method: Method
) : ClassCodePart(classCode) {
    override fun addCode() {
        classCode.methods.let {
            val ss = arrayOf(
                " * @return ${classCode.addFqn(modelClassName) + "[][]|"+classCode.addFqn("\\Illuminate\\Support\\Collection") + "<" + classCode.name + ">"}",
                " */",
                "public function chunk(" + method.parameters.joinToString(", ") {
                    "$" + it.name + getParameterDefaultValueString(it)
                } + ")",
                "{",
                "    return [];",
                "}"
            );
            it.add(
                listOf(
                    "/**",
                    *method.parameters.map {
                        " * @param ${getParameterTypeString(it)}$${it.name}"
                    }.toTypedArray(),
                    *ss
                )
            )
        }
    }
}
