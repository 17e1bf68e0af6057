// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInspection;

public interface SuppressQuickFix extends LocalQuickFix {
    SuppressQuickFix[] EMPTY_ARRAY = new SuppressQuickFix[0];
}
