// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util;

public final class FileContentUtil {
    /** The host re-parses (and so re-indexes) the files open in editors; the stand-in has none. */
    public static void reparseOpenedFiles() {
    }
}
