// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

public abstract class SyntheticLibrary {
    public abstract Collection<VirtualFile> getSourceRoots();

    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();
}
