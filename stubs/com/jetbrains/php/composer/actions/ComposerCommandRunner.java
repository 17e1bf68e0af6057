// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.composer.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.execution.executable.ExecutableComposerExecution;
import org.jetbrains.annotations.Nullable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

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

    /** Runs composer with the command in the working folder, hands its output to the listener, and waits for its end. */
    public ExecutionResult runCommand(List<String> command, @Nullable ProcessListener listener) {
        List<String> commandLine = new ArrayList<>();
        // This stub accepts only ExecutableComposerExecution, and any other execution kind throws
        // ClassCastException here, while PhpStorm's runner also handles other kinds of Composer
        // execution.
        commandLine.add(((ExecutableComposerExecution) execution).getExecutablePath());
        commandLine.addAll(command);
        try {
            KillableColoredProcessHandler handler = new KillableColoredProcessHandler(new GeneralCommandLine(commandLine).withWorkDirectory(workingDir));
            CompletableFuture<Integer> exitCode = new CompletableFuture<>();
            if (listener != null) handler.addProcessListener(listener);
            handler.addProcessListener(new ProcessListener() {
                @Override
                public void processTerminated(ProcessEvent event) {
                    exitCode.complete(event.getExitCode());
                }
            });
            handler.startNotify();
            return new ExecutionResult(exitCode.get(), null);
        } catch (ExecutionException | InterruptedException | java.util.concurrent.ExecutionException e) {
            return new ExecutionResult(null, e);
        }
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
