// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public class BaseListPopupStep<T> implements ListPopupStep<T> {
    private final String title;
    private final List<T> values;

    public BaseListPopupStep(String title, List<? extends T> values) {
        this.title = title;
        this.values = new ArrayList<>(values);
    }

    @Override
    public PopupStep<?> onChosen(T selectedValue, boolean finalChoice) {
        return FINAL_CHOICE;
    }

    @Override
    public List<T> getValues() {
        return values;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getTextFor(T value) {
        // Here a null value gives the text "null"; the IntelliJ Platform calls toString on it.
        return String.valueOf(value);
    }

    @Override
    public Icon getIconFor(T value) {
        return null;
    }
}
