// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

public interface ActionUiKind {
    ActionUiKind NONE = new ActionUiKind() { };
}
