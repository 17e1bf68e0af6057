// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.vcs.ui;

import javax.swing.JComponent;

public interface RefreshableOnComponent {
    JComponent getComponent();

    default void saveState() {
    }

    default void restoreState() {
    }
}
