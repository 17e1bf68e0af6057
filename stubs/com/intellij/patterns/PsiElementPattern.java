// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.patterns;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

/** Matches an element of the class when all added conditions hold. */
public abstract class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> implements ElementPattern<T> {
    private final Class<T> aClass;
    private final List<BiPredicate<T, ProcessingContext>> conditions = new ArrayList<>();

    protected PsiElementPattern(Class<T> aClass) {
        this.aClass = aClass;
    }

    @Override
    public boolean accepts(Object o, ProcessingContext context) {
        if (!aClass.isInstance(o)) return false;
        for (BiPredicate<T, ProcessingContext> condition : conditions) {
            if (!condition.test(aClass.cast(o), context)) return false;
        }
        return true;
    }

    /**
     * Unlike platform patterns, which return a new pattern from each condition call, this adds the
     * condition to this object and returns it, so a pattern kept and extended in two places gains
     * both conditions.
     */
    @SuppressWarnings("unchecked")
    private Self add(BiPredicate<T, ProcessingContext> condition) {
        conditions.add(condition);
        return (Self) this;
    }

    public Self with(PatternCondition<? super T> condition) {
        return add(condition::accepts);
    }

    public Self withParent(Class<? extends PsiElement> parentClass) {
        return add((e, c) -> parentClass.isInstance(e.getParent()));
    }

    public Self withLanguage(Language language) {
        return add((e, c) -> language.equals(e.getLanguage()));
    }

    public Self withElementType(IElementType type) {
        return add((e, c) -> PsiUtilCore.getElementType(e) == type);
    }

    public Self inVirtualFile(ElementPattern<? extends VirtualFile> filePattern) {
        return add((e, c) -> {
            PsiFile file = e.getContainingFile();
            VirtualFile virtualFile = file == null ? null : file.getOriginalFile().getVirtualFile();
            return filePattern.accepts(virtualFile, c);
        });
    }

    public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
        public Capture(Class<T> aClass) {
            super(aClass);
        }
    }
}
