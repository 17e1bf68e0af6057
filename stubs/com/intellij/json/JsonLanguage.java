// Stand-in for the host (JSON plug-in): only what the plug-in uses.
package com.intellij.json;

import com.intellij.lang.Language;

public class JsonLanguage extends Language {
    public static final JsonLanguage INSTANCE = new JsonLanguage();

    protected JsonLanguage() {
        super("JSON");
    }
}
