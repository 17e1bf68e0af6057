// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.awt.event.InputEvent;

public class AnActionEvent {
    private final InputEvent inputEvent;
    private final DataContext dataContext;
    private final Presentation presentation;
    private final String place;

    public AnActionEvent(InputEvent inputEvent) {
        this(DataContext.EMPTY_CONTEXT, new Presentation(), "unknown", inputEvent);
    }

    public AnActionEvent(DataContext dataContext, Presentation presentation, String place, InputEvent inputEvent) {
        this.dataContext = dataContext;
        this.presentation = presentation;
        this.place = place;
        this.inputEvent = inputEvent;
    }

    /**
     * The action and uiKind are ignored, so the event carries no ui kind.
     */
    public static AnActionEvent createEvent(AnAction action, DataContext dataContext, Presentation presentation, String place, ActionUiKind uiKind, InputEvent event) {
        return new AnActionEvent(dataContext, presentation, place, event);
    }

    public InputEvent getInputEvent() {
        return inputEvent;
    }

    public DataContext getDataContext() {
        return dataContext;
    }

    public Presentation getPresentation() {
        return presentation;
    }

    public String getPlace() {
        return place;
    }

    public Project getProject() {
        return getData(CommonDataKeys.PROJECT);
    }

    public <T> T getData(DataKey<T> key) {
        return dataContext.getData(key);
    }
}
