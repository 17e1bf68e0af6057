// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import org.jetbrains.annotations.Nullable;

public class PhpAccessVariableInstructionImpl implements PhpAccessVariableInstruction {
    private final PsiElement anchor;
    private final Access access;
    private final PsiElement assignedValue;

    public PhpAccessVariableInstructionImpl(PsiElement anchor, Access access, @Nullable PsiElement assignedValue) {
        this.anchor = anchor;
        this.access = access;
        this.assignedValue = assignedValue;
    }

    @Override
    public PsiElement getAnchor() {
        return anchor;
    }

    @Override
    public Access getAccess() {
        return access;
    }

    public @Nullable PsiElement getAssignedValue() {
        return assignedValue;
    }
}
