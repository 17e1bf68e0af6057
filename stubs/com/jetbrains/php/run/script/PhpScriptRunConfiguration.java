// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.run.script;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.run.PhpCommandLineSettings;

/**
 * Unlike the PHP plug-in's class, this one is not a run configuration: it only holds settings and
 * starts a process.
 */
public class PhpScriptRunConfiguration {
    private final Project project;
    private final ConfigurationFactory factory;
    private final String name;
    private final Settings settings = new Settings();

    public PhpScriptRunConfiguration(Project project, ConfigurationFactory factory, String name) {
        this.project = project;
        this.factory = factory;
        this.name = name;
    }

    public Settings getSettings() {
        return settings;
    }

    /** Starts the command as a process; its output is read once startNotify() is called. */
    public ProcessHandler createProcessHandler(Project project, PhpCommandSettings command) throws ExecutionException {
        return new KillableColoredProcessHandler(command.createGeneralCommandLine(false));
    }

    public static class Settings {
        private final PhpCommandLineSettings commandLineSettings = new PhpCommandLineSettings();

        public PhpCommandLineSettings getCommandLineSettings() {
            return commandLineSettings;
        }
    }
}
