// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.WizardContext;

public abstract class ProjectTemplatesFactory {
    public abstract String[] getGroups();

    public abstract ProjectTemplate[] createTemplates(String group, WizardContext context);
}
