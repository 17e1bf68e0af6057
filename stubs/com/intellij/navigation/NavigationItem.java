// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.navigation;

import com.intellij.pom.Navigatable;

public interface NavigationItem extends Navigatable {
    String getName();

    ItemPresentation getPresentation();
}
