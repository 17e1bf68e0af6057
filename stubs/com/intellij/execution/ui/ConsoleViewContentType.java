// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.execution.ui;

public class ConsoleViewContentType {
    public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT");
    public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT");
    public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT");

    /**
     * Only a name; the platform's types also carry text attributes.
     */
    private final String name;

    public ConsoleViewContentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
