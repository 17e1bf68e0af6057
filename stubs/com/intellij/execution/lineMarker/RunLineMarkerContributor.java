// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.execution.lineMarker;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.function.Function;

public abstract class RunLineMarkerContributor {
    public abstract Info getInfo(PsiElement element);

    public static class Info {
        public final Icon icon;
        public final AnAction[] actions;
        public final Function<? super PsiElement, String> tooltipProvider;

        public Info(Icon icon, AnAction[] actions, Function<? super PsiElement, String> tooltipProvider) {
            this.icon = icon;
            this.actions = actions;
            this.tooltipProvider = tooltipProvider;
        }
    }
}
