// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.util.projectWizard;

import javax.swing.JComponent;

public interface SettingsStep {
    WizardContext getContext();

    void addSettingsComponent(JComponent component);
}
