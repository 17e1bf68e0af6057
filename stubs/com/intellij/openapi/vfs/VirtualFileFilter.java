// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.vfs;

@FunctionalInterface
public interface VirtualFileFilter {
    boolean accept(VirtualFile file);
}
