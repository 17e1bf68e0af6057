// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.roots;

public interface ModifiableRootModel {
    ContentEntry[] getContentEntries();

    void commit();

    void dispose();
}
