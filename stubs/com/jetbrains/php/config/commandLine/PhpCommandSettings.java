// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.config.commandLine;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.jetbrains.php.run.PhpCommandLineSettings;
import org.jetbrains.annotations.Nullable;
import java.util.ArrayList;
import java.util.List;

public class PhpCommandSettings {
    private String workingDir;
    private final List<String> arguments = new ArrayList<>();

    public @Nullable String getWorkingDir() {
        return workingDir;
    }

    public void setWorkingDir(String workingDir) {
        this.workingDir = workingDir;
    }

    public void addArguments(List<String> arguments) {
        this.arguments.addAll(arguments);
    }

    public void importCommandLineSettings(@Nullable PhpCommandLineSettings settings, @Nullable String defaultWorkingDir) throws ExecutionException {
    }

    public GeneralCommandLine createGeneralCommandLine(boolean withDebugger) throws ExecutionException {
        return null;
    }
}
