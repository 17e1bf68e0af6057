// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.intention;

public interface HighPriorityAction extends PriorityAction {
    @Override
    default Priority getPriority() {
        return Priority.HIGH;
    }
}
