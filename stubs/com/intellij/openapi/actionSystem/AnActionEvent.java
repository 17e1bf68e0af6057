// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import java.awt.event.InputEvent;

public class AnActionEvent {
    private final InputEvent inputEvent;

    public AnActionEvent(InputEvent inputEvent) {
        this.inputEvent = inputEvent;
    }

    public InputEvent getInputEvent() {
        return inputEvent;
    }
}
