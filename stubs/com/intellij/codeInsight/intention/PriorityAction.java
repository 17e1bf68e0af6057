// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.intention;

public interface PriorityAction {
    Priority getPriority();

    enum Priority {
        TOP, HIGH, NORMAL, LOW, BOTTOM
    }
}
