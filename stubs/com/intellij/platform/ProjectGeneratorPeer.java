// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.JComponent;

public interface ProjectGeneratorPeer<T> {
    JComponent getComponent(TextFieldWithBrowseButton myLocationField, Runnable checkValid);

    void buildUI(SettingsStep settingsStep);

    T getSettings();

    ValidationInfo validate();

    boolean isBackgroundJobRunning();

    void addSettingsListener(SettingsListener listener);

    interface SettingsListener {
        void stateChanged(boolean validSettings);
    }
}
