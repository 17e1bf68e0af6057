// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.config;

import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public class PhpProjectConfigurationFacade {
    private PhpLanguageLevel languageLevel;

    public static PhpProjectConfigurationFacade getInstance(Project project) {
        return project.getService(PhpProjectConfigurationFacade.class);
    }

    /** The project's interpreter: as with a local CLI interpreter, the php found on the PATH; null when there is none. */
    public @Nullable PhpInterpreter getInterpreter() {
        File php = PathEnvironmentVariableUtil.findExecutableInPathOnAnyOS("php");
        return php == null ? null : new PhpInterpreter(php.getPath());
    }

    public PhpLanguageLevel getLanguageLevel() {
        return languageLevel;
    }
}
