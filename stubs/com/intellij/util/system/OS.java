// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.system;

import java.util.Locale;

public enum OS {
    Windows, macOS, Linux, FreeBSD, Other;

    public static final OS CURRENT = detect(System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH));

    private static OS detect(String name) {
        if (name.startsWith("windows")) return Windows;
        if (name.startsWith("mac")) return macOS;
        if (name.startsWith("linux")) return Linux;
        if (name.startsWith("freebsd")) return FreeBSD;
        return Other;
    }

    public String version() {
        return System.getProperty("os.version", "");
    }
}
