// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.navigation;

import javax.swing.Icon;

public interface ItemPresentation {
    String getPresentableText();

    default String getLocationString() {
        return null;
    }

    Icon getIcon(boolean unused);
}
