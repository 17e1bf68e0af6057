/*
 * Copies the given trait names into the class code's trait set. An empty set returns early and
 * leaves the class code unchanged.
 */
package com.selvotec.plugin.helperCodeGeneration.methods

internal class ClassTraits(
    classCode: ClassCode,
    private val traitsFqn: Set<String>,
) : ClassCodePart(classCode) {
    override fun addCode() {
        if (traitsFqn.isEmpty()) {
            return
        }

        classCode.traits.addAll(traitsFqn)
    }
}
