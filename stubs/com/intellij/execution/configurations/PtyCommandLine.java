// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.execution.configurations;

public class PtyCommandLine extends GeneralCommandLine {
    public PtyCommandLine(GeneralCommandLine original) {
        super(original.getCommandLineList());
        withWorkDirectory(original.getWorkDirectory() == null ? null : original.getWorkDirectory().getPath());
        withParentEnvironmentType(original.getParentEnvironmentType());
    }
}
