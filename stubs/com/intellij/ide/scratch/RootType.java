// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.scratch;

public abstract class RootType {
    private final String id;

    protected RootType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
