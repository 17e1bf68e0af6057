// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public interface Content {
    JComponent getComponent();

    String getDisplayName();

    String getTabName();

    void setDisposer(Disposable disposer);
}
