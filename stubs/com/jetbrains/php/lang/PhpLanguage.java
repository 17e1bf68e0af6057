// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang;

import com.intellij.lang.Language;

public class PhpLanguage extends Language {
    public static final PhpLanguage INSTANCE = new PhpLanguage();

    private PhpLanguage() {
        super("PHP");
    }
}
