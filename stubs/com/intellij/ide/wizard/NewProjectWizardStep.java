// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.wizard;

import com.intellij.ide.util.projectWizard.WizardContext;

public interface NewProjectWizardStep {
    WizardContext getContext();
}
