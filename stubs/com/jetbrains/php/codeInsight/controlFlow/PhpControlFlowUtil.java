// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.codeInsight.controlFlow;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import org.jetbrains.annotations.Nullable;

public final class PhpControlFlowUtil {
    public static @Nullable PhpInstruction getAccessInstruction(PsiElement element, Class<? extends PhpInstruction> instructionClass) {
        return null;
    }

    /**
     * Calls the processor for no access, unlike PhpStorm.
     */
    public static void processPreviousVariableAccesses(PhpAccessVariableInstruction instruction, boolean includeSelf, PhpInstructionProcessor processor) {
    }
}
