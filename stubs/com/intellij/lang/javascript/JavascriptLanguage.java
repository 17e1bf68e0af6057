// Stand-in for the host (JavaScript plug-in): only what the plug-in uses.
package com.intellij.lang.javascript;

import com.intellij.lang.Language;

public class JavascriptLanguage extends Language {
    public static final JavascriptLanguage INSTANCE = new JavascriptLanguage();

    protected JavascriptLanguage() {
        super("JavaScript");
    }
}
