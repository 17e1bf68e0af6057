// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

/** Keeps the providers registered with extend() and runs those whose type and place match. */
public abstract class CompletionContributor {
    private final List<Registration> registrations = new ArrayList<>();

    public final void extend(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
        registrations.add(new Registration(type, place, provider));
    }

    private record Registration(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
    }
}
