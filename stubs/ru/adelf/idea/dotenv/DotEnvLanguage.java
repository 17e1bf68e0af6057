// Stand-in for the host (.env files plug-in): only what the plug-in uses.
package ru.adelf.idea.dotenv;

import com.intellij.lang.Language;

public class DotEnvLanguage extends Language {
    public static final DotEnvLanguage INSTANCE = new DotEnvLanguage();

    protected DotEnvLanguage() {
        super("DotEnv");
    }
}
