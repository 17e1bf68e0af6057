// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.execution.configurations;

import java.io.File;

public final class PathEnvironmentVariableUtil {
    public static File findExecutableInPathOnAnyOS(String fileBaseName) {
        String path = System.getenv("PATH");
        if (path == null) return null;
        for (String dir : path.split(File.pathSeparator)) {
            // Tries Windows suffixes on every OS, unlike the platform.
            for (String ext : new String[]{"", ".exe", ".bat", ".cmd"}) {
                File file = new File(dir, fileBaseName + ext);
                if (file.isFile() && file.canExecute()) return file;
            }
        }
        return null;
    }
}
