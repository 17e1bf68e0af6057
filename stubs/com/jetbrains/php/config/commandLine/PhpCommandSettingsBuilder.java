// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.config.commandLine;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.interpreters.PhpInterpreter;

public class PhpCommandSettingsBuilder {
    private final Project project;
    private final PhpInterpreter interpreter;

    public PhpCommandSettingsBuilder(Project project, PhpInterpreter interpreter) {
        this.project = project;
        this.interpreter = interpreter;
    }

    /**
     * This stub adds no debugger settings, while the PHP plug-in's builder sets up debug startup
     * options.
     */
    public PhpCommandSettingsBuilder loadAndStartDebug() throws ExecutionException {
        return this;
    }

    public PhpCommandSettings build() throws ExecutionException {
        return new PhpCommandSettings(interpreter.getHomePath());
    }
}
