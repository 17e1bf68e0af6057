// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.lang;

public abstract class Language {
    private final String id;

    protected Language(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }
}
