// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Collections;

/** The stand-in has no file index: no files are found. */
public final class FilenameIndex {
    private FilenameIndex() {
    }

    public static Collection<VirtualFile> getVirtualFilesByName(String name, GlobalSearchScope scope) {
        return Collections.emptyList();
    }

    public static Collection<VirtualFile> getVirtualFilesByName(String name, boolean caseSensitively, GlobalSearchScope scope) {
        return Collections.emptyList();
    }
}
