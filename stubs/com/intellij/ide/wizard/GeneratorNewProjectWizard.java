// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.wizard;

import com.intellij.ide.util.projectWizard.WizardContext;

import javax.swing.Icon;

public interface GeneratorNewProjectWizard {
    String getId();

    String getName();

    Icon getIcon();

    default String getGroupName() {
        return null;
    }

    NewProjectWizardStep createStep(WizardContext context);
}
