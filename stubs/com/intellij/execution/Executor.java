// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.execution;

public abstract class Executor {
    public abstract String getId();
}
