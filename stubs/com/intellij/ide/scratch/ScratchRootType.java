// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.scratch;

public final class ScratchRootType extends RootType {
    private static final ScratchRootType INSTANCE = new ScratchRootType();

    private ScratchRootType() {
        super("scratches");
    }

    public static ScratchRootType getInstance() {
        return INSTANCE;
    }
}
