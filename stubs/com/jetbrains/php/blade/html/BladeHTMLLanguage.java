// Stand-in for the host (PhpStorm's Blade plug-in): only what the plug-in uses.
package com.jetbrains.php.blade.html;

import com.intellij.lang.Language;

public final class BladeHTMLLanguage extends Language {
    public static final BladeHTMLLanguage INSTANCE = new BladeHTMLLanguage();

    private BladeHTMLLanguage() {
        super("BladeHTML");
    }
}
