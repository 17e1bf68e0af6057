// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.config;

public enum PhpLanguageLevel {
    ;

    private final String versionString;

    PhpLanguageLevel(String versionString) {
        this.versionString = versionString;
    }

    public String getVersionString() {
        return versionString;
    }
}
