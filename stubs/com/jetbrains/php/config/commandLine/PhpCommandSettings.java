// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.config.commandLine;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.jetbrains.php.run.PhpCommandLineSettings;
import org.jetbrains.annotations.Nullable;
import java.util.ArrayList;
import java.util.List;

/** The command line of a PHP run: the interpreter's php with the arguments, in the working folder. */
public class PhpCommandSettings {
    private final String interpreterPath;
    private String workingDir;
    private final List<String> arguments = new ArrayList<>();

    public PhpCommandSettings(String interpreterPath) {
        this.interpreterPath = interpreterPath;
    }

    public @Nullable String getWorkingDir() {
        return workingDir;
    }

    public void setWorkingDir(String workingDir) {
        this.workingDir = workingDir;
    }

    public void addArguments(List<String> arguments) {
        this.arguments.addAll(arguments);
    }

    /** Takes the run configuration's settings; the working folder, if none is set yet, is defaultWorkingDir. */
    public void importCommandLineSettings(@Nullable PhpCommandLineSettings settings, @Nullable String defaultWorkingDir) throws ExecutionException {
        // The settings argument is ignored in this stub, unlike the PHP plug-in, which applies the
        // run configuration's settings.
        if (workingDir == null) workingDir = defaultWorkingDir;
    }

    /** php with the arguments, in the working folder (there is no debugger to attach). */
    public GeneralCommandLine createGeneralCommandLine(boolean withDebugger) throws ExecutionException {
        List<String> command = new ArrayList<>();
        command.add(interpreterPath);
        command.addAll(arguments);
        return new GeneralCommandLine(command).withWorkDirectory(workingDir);
    }
}
