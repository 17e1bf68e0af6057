// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.codeInsight.controlFlow;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;

public class PhpInstructionProcessor {
    /** Returns whether to go on with the next instruction. */
    public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        return true;
    }
}
