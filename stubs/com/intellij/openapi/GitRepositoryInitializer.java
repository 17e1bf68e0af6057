// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public interface GitRepositoryInitializer {
    ExtensionPointName<GitRepositoryInitializer> EP_NAME = ExtensionPointName.create("com.intellij.gitRepositoryInitializer");

    static GitRepositoryInitializer getInstance() {
        List<GitRepositoryInitializer> extensions = EP_NAME.getExtensionList();
        return extensions.isEmpty() ? null : extensions.get(0);
    }

    void initRepository(Project project, VirtualFile root, boolean addFilesToVcs);
}
