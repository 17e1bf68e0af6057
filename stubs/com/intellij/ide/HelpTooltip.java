// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide;

import javax.swing.JComponent;

public class HelpTooltip {
    private String description;

    public HelpTooltip setDescription(String description) {
        this.description = description;
        return this;
    }

    public void installOn(JComponent component) {
        component.setToolTipText(description);
    }
}
