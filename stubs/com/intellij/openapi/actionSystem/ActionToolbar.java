// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;

public interface ActionToolbar {
    JComponent getComponent();

    JComponent getTargetComponent();

    void setTargetComponent(JComponent component);

    void updateActionsAsync();
}
