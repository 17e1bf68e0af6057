// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public class ProcessOutputType extends Key<Object> {
    public static final ProcessOutputType STDOUT = new ProcessOutputType("stdout");
    public static final ProcessOutputType STDERR = new ProcessOutputType("stderr");
    public static final ProcessOutputType SYSTEM = new ProcessOutputType("system");

    public ProcessOutputType(String name) {
        super(name);
    }

    public static boolean isStdout(Key<?> key) {
        // Identity only; the platform also accepts coloured stdout subtypes.
        return key == STDOUT;
    }
}
