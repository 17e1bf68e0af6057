// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.composer.actions;

import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.composer.execution.ComposerExecution;
import org.jetbrains.annotations.Nullable;
import java.util.List;

public class ComposerCommandRunner {
    private final ComposerExecution execution;
    private final Project project;
    private final String workingDir;
    private final ProgressIndicator indicator;

    public ComposerCommandRunner(ComposerExecution execution, Project project, String workingDir, ProgressIndicator indicator) {
        this.execution = execution;
        this.project = project;
        this.workingDir = workingDir;
        this.indicator = indicator;
    }

    public ExecutionResult runCommand(List<String> command, @Nullable ProcessListener listener) {
        return null;
    }

    public static class ExecutionResult {
        public final @Nullable Throwable myException;
        private final @Nullable Integer exitCode;

        public ExecutionResult(@Nullable Integer exitCode, @Nullable Throwable exception) {
            this.exitCode = exitCode;
            this.myException = exception;
        }

        public @Nullable Integer getExitCode() {
            return exitCode;
        }

        public boolean isSuccess() {
            return myException == null && exitCode != null && exitCode == 0;
        }
    }
}
