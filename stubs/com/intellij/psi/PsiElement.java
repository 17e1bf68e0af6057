// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

import javax.swing.Icon;

public interface PsiElement {
    PsiElement[] EMPTY_ARRAY = new PsiElement[0];

    Project getProject();

    PsiElement getParent();

    PsiFile getContainingFile();

    String getText();

    default PsiElement add(PsiElement element) {
        throw new UnsupportedOperationException();
    }

    default Language getLanguage() {
        return null;
    }

    default PsiManager getManager() {
        return PsiManager.getInstance(getProject());
    }

    default PsiElement[] getChildren() {
        return EMPTY_ARRAY;
    }

    default PsiElement getFirstChild() {
        return null;
    }

    default PsiElement getLastChild() {
        return null;
    }

    default PsiElement getNextSibling() {
        return null;
    }

    default PsiElement getPrevSibling() {
        return null;
    }

    /**
     * This stub gives null unless an implementer overrides it, and getTextOffset then reports 0,
     * where IntelliJ elements report their range in the file.
     */
    default TextRange getTextRange() {
        return null;
    }

    default int getTextLength() {
        String text = getText();
        return text == null ? 0 : text.length();
    }

    default PsiElement findElementAt(int offset) {
        return null;
    }

    default int getTextOffset() {
        TextRange range = getTextRange();
        return range == null ? 0 : range.getStartOffset();
    }

    default PsiElement getNavigationElement() {
        return this;
    }

    default PsiElement getOriginalElement() {
        return this;
    }

    default boolean textContains(char c) {
        String text = getText();
        return text != null && text.indexOf(c) >= 0;
    }

    default void accept(PsiElementVisitor visitor) {
        visitor.visitElement(this);
    }

    default void acceptChildren(PsiElementVisitor visitor) {
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) child.accept(visitor);
    }

    default PsiElement copy() {
        return null;
    }

    default PsiElement addBefore(PsiElement element, PsiElement anchor) {
        throw new UnsupportedOperationException();
    }

    default PsiElement addAfter(PsiElement element, PsiElement anchor) {
        throw new UnsupportedOperationException();
    }

    default void delete() {
        throw new UnsupportedOperationException();
    }

    default PsiElement replace(PsiElement newElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * True by default here even after delete, whereas IntelliJ reports false once an element has
     * been removed or invalidated.
     */
    default boolean isValid() {
        return true;
    }

    default boolean isWritable() {
        return false;
    }

    default PsiReference getReference() {
        return null;
    }

    default PsiReference[] getReferences() {
        return PsiReference.EMPTY_ARRAY;
    }

    default PsiElement getContext() {
        return getParent();
    }

    default ASTNode getNode() {
        return null;
    }

    default boolean isEquivalentTo(PsiElement another) {
        return this == another;
    }

    default Icon getIcon(int flags) {
        return null;
    }
}
