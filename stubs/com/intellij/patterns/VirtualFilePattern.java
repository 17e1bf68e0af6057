// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.patterns;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

public class VirtualFilePattern implements ElementPattern<VirtualFile> {
    private String name;

    /**
     * Alters this pattern in place; the platform returns a new one.
     */
    public VirtualFilePattern withName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public boolean accepts(Object o, ProcessingContext context) {
        return o instanceof VirtualFile && (name == null || Objects.equals(name, ((VirtualFile) o).getName()));
    }
}
