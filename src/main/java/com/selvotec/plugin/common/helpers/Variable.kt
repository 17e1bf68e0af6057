/*
 * Traces a PHP variable backwards through the control-flow graph from its own access instruction.
 * The first helper walks earlier accesses until a write with a known assigned value stops the
 * walk. The second takes only the nearest earlier access, whether a write or a read. When that
 * yields nothing, it falls back to a parameter of the enclosing function with the same name. Both
 * return null when the variable has no access instruction.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Variable

fun Variable.findLastAssignedValue(): PsiElement? {
    val instruction = PhpControlFlowUtil.getAccessInstruction(
        this,
        PhpAccessVariableInstruction::class.java
    ) as? PhpAccessVariableInstruction

    if (instruction == null) return null

    var result: PsiElement? = null

    // The processor stores its find in the captured result, which is returned once the walk ends.
    PhpControlFlowUtil.processPreviousVariableAccesses(instruction, false, object : PhpInstructionProcessor() {
        override fun processAccessVariableInstruction(instructionToProcess: PhpAccessVariableInstruction): Boolean {
            if (instructionToProcess.access.isWrite) {
                // A write with no assigned value, or one not of the Impl class, leaves result
                // null, so the walk goes on to earlier writes.
                result = (instructionToProcess as? PhpAccessVariableInstructionImpl)?.assignedValue
                return result == null // should be false if found, to not continue the check for previous instruction
            }

            // Reads are not candidates; the base processor decides whether the walk continues past
            // them.
            return super.processAccessVariableInstruction(instructionToProcess)
        }
    })

    return result
}

fun Variable.findPreviousVariableAccess(): PsiElement? {
    val instruction = PhpControlFlowUtil.getAccessInstruction(
        this,
        PhpAccessVariableInstruction::class.java
    ) as? PhpAccessVariableInstruction

    if (instruction == null) return null

    var result: PsiElement? = null
    PhpControlFlowUtil.processPreviousVariableAccesses(instruction, false, object : PhpInstructionProcessor() {
        override fun processAccessVariableInstruction(instructionToProcess: PhpAccessVariableInstruction): Boolean {
            // A write yields the assigned expression. A read yields the element the access is
            // anchored to.
            result = if (instructionToProcess.access.isWrite) {
                (instructionToProcess as? PhpAccessVariableInstructionImpl)?.assignedValue
            } else {
                (instructionToProcess as? PhpAccessVariableInstructionImpl)?.anchor
            }
            return false // stop after the first instruction
        }
    })

    // With no earlier access, or a null value from it, the name is looked up among the enclosing
    // function's parameters. Outside a function the result stays null.
    if (result == null) {
        val scope = PsiTreeUtil.getParentOfType(this, Function::class.java)
        result = scope?.getParameter(this.name)
    }

    return result
}
