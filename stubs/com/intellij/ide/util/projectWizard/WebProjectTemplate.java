// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.platform.ProjectTemplate;

import javax.swing.Icon;

public abstract class WebProjectTemplate<T> implements ProjectTemplate {
    @Override
    public abstract String getName();

    @Override
    public abstract String getDescription();

    @Override
    public Icon getIcon() {
        return null;
    }

    public String getId() {
        return getName();
    }

    public abstract ProjectGeneratorPeer<T> createPeer();

    public abstract void generateProject(Project project, VirtualFile baseDir, T settings, Module module);
}
