// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public class DefaultRunExecutor extends Executor {
    public static final String EXECUTOR_ID = "Run";
    private static final DefaultRunExecutor INSTANCE = new DefaultRunExecutor();

    @Override
    public String getId() {
        return EXECUTOR_ID;
    }

    public static Executor getRunExecutorInstance() {
        return INSTANCE;
    }
}
