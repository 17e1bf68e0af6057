// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.wizard;

public abstract class GeneratorNewProjectWizardBuilderAdapter {
    private final GeneratorNewProjectWizard wizard;

    public GeneratorNewProjectWizardBuilderAdapter(GeneratorNewProjectWizard wizard) {
        this.wizard = wizard;
    }

    public GeneratorNewProjectWizard getWizard() {
        return wizard;
    }

    public boolean isAvailable() {
        return true;
    }
}
