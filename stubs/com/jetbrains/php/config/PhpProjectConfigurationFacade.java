// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.config;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import org.jetbrains.annotations.Nullable;

public class PhpProjectConfigurationFacade {
    private PhpInterpreter interpreter;
    private PhpLanguageLevel languageLevel;

    public static PhpProjectConfigurationFacade getInstance(Project project) {
        return project.getService(PhpProjectConfigurationFacade.class);
    }

    public @Nullable PhpInterpreter getInterpreter() {
        return interpreter;
    }

    public PhpLanguageLevel getLanguageLevel() {
        return languageLevel;
    }
}
