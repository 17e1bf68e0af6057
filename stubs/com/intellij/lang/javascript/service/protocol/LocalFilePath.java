// Stand-in for the host (JavaScript plug-in): only what the plug-in uses.
package com.intellij.lang.javascript.service.protocol;

public final class LocalFilePath {
    private LocalFilePath() {
    }

    /** The path with '/' as the separator, as the local file system expects it. */
    public static String asLocalFilePath(String path) {
        return path.replace('\\', '/');
    }
}
