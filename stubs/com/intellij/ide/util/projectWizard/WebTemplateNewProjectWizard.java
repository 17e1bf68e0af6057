// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.util.projectWizard;

import com.intellij.ide.wizard.GeneratorNewProjectWizard;
import com.intellij.ide.wizard.NewProjectWizardStep;

import javax.swing.Icon;

public class WebTemplateNewProjectWizard implements GeneratorNewProjectWizard {
    private final WebProjectTemplate<?> template;

    public WebTemplateNewProjectWizard(WebProjectTemplate<?> template) {
        this.template = template;
    }

    public WebProjectTemplate<?> getTemplate() {
        return template;
    }

    @Override
    public String getId() {
        return template.getId();
    }

    @Override
    public String getName() {
        return template.getName();
    }

    @Override
    public Icon getIcon() {
        return template.getIcon();
    }

    @Override
    public NewProjectWizardStep createStep(WizardContext context) {
        // Unlike the platform's, this step only holds the context: no template settings, no
        // generation.
        return () -> context;
    }
}
