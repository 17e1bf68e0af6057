// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.database.vfs;

import com.intellij.database.model.ObjectPath;
import com.intellij.database.psi.DbDataSource;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class DatabaseElementVirtualFileImpl extends VirtualFile {
    public abstract ObjectPath getObjectPath();

    public abstract DbDataSource findDataSource(Project project);
}
