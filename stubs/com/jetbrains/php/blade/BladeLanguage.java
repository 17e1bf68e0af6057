// Stand-in for the host (PhpStorm's Blade plug-in): only what the plug-in uses.
package com.jetbrains.php.blade;

import com.intellij.lang.Language;

public final class BladeLanguage extends Language {
    public static final BladeLanguage INSTANCE = new BladeLanguage();

    private BladeLanguage() {
        super("Blade");
    }
}
