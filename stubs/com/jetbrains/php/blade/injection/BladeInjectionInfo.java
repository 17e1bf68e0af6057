// Stand-in for the host (PhpStorm's Blade plug-in): only what the plug-in uses.
package com.jetbrains.php.blade.injection;

public final class BladeInjectionInfo {
    private final String prefix;
    private final String suffix;

    private BladeInjectionInfo(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public static BladeInjectionInfo createForDirective(String prefix, String suffix) {
        return new BladeInjectionInfo(prefix, suffix);
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }
}
