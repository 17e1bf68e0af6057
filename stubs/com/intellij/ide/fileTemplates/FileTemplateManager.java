// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;

import java.util.Properties;

public abstract class FileTemplateManager {
    public static FileTemplateManager getInstance(Project project) {
        return project.getService(FileTemplateManager.class);
    }

    public abstract FileTemplate getCodeTemplate(String templateName);

    public abstract FileTemplate getTemplate(String templateName);

    public abstract Properties getDefaultProperties();

    public abstract FileTemplate[] getAllTemplates();

    public abstract FileTemplate[] getAllCodeTemplates();
}
