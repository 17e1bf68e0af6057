// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeneralCommandLine {
    public enum ParentEnvironmentType { NONE, SYSTEM, CONSOLE }

    private final List<String> command = new ArrayList<>();
    private File workDirectory;
    private ParentEnvironmentType parentEnvironmentType = ParentEnvironmentType.CONSOLE;

    public GeneralCommandLine(String... command) {
        this(Arrays.asList(command));
    }

    public GeneralCommandLine(List<String> command) {
        this.command.addAll(command);
    }

    public GeneralCommandLine withWorkDirectory(String path) {
        workDirectory = path == null ? null : new File(path);
        return this;
    }

    public GeneralCommandLine withParentEnvironmentType(ParentEnvironmentType type) {
        parentEnvironmentType = type;
        return this;
    }

    public File getWorkDirectory() {
        return workDirectory;
    }

    public ParentEnvironmentType getParentEnvironmentType() {
        return parentEnvironmentType;
    }

    public List<String> getCommandLineList() {
        return command;
    }

    public Process createProcess() throws ExecutionException {
        try {
            // Stderr is always merged into stdout, and the parent environment type is ignored. The
            // platform merges only on request and builds the environment from that type.
            return new ProcessBuilder(command).directory(workDirectory).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new ExecutionException(e);
        }
    }
}
