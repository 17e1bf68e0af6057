// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.visitors;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

public class PhpElementVisitor extends PsiElementVisitor {
    public static final PhpElementVisitor EMPTY = new PhpElementVisitor();

    public void visitPhpStringLiteralExpression(StringLiteralExpression expression) {
        visitElement(expression);
    }

    public void visitPhpFunctionCall(FunctionReference reference) {
        visitElement(reference);
    }

    public void visitPhpMethodReference(MethodReference reference) {
        visitElement(reference);
    }

    public void visitPhpNewExpression(NewExpression expression) {
        visitElement(expression);
    }

    public void visitPhpUse(PhpUse use) {
        visitElement(use);
    }
}
