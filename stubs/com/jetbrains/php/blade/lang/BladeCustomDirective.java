// Stand-in for the host (PhpStorm's Blade plug-in): only what the plug-in uses.
package com.jetbrains.php.blade.lang;

import com.jetbrains.php.blade.injection.BladeInjectionInfo;
import org.jetbrains.annotations.Nullable;

public final class BladeCustomDirective {
    private final String name;
    private final BladeInjectionInfo injection;

    public BladeCustomDirective(String name, @Nullable BladeInjectionInfo injection) {
        this.name = name;
        this.injection = injection;
    }

    public String getName() {
        return name;
    }

    public @Nullable BladeInjectionInfo getInjection() {
        return injection;
    }
}
