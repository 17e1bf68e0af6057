// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide;

/** Opens no browser: the stand-in only remembers the last address asked for. */
public final class BrowserUtil {
    public static volatile String lastBrowsed;

    public static void browse(String url) {
        lastBrowsed = url;
    }
}
