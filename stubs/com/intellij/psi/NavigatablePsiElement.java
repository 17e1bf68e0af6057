// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.navigation.NavigationItem;

public interface NavigatablePsiElement extends PsiElement, NavigationItem {
}
