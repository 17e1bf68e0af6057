// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

/** Walks the tree depth-first through getFirstChild/getNextSibling until stopWalking(). */
public abstract class PsiRecursiveElementWalkingVisitor extends PsiElementVisitor {
    private boolean stopped;

    protected PsiRecursiveElementWalkingVisitor() {
    }

    @Override
    public void visitElement(PsiElement element) {
        for (PsiElement child = element.getFirstChild(); child != null && !stopped; child = child.getNextSibling()) {
            child.accept(this);
        }
        if (!stopped) elementFinished(element);
    }

    protected void elementFinished(PsiElement element) {
    }

    public void stopWalking() {
        stopped = true;
    }
}
