// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.extensions;

public final class PluginId {
    private final String idString;

    private PluginId(String idString) {
        this.idString = idString;
    }

    /**
     * Each call builds a new instance, while the platform caches one per id, so compare ids with
     * equals.
     */
    public static PluginId getId(String idString) {
        return new PluginId(idString);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PluginId && ((PluginId) o).idString.equals(idString);
    }

    @Override
    public int hashCode() {
        return idString.hashCode();
    }
}
