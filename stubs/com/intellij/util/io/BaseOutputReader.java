// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.io;

public abstract class BaseOutputReader {
    public static class Options {
        public static final Options BLOCKING = new Options();

        public static Options forMostlySilentProcess() {
            return new Options();
        }
    }
}
