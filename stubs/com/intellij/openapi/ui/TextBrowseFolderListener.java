// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Chooses nothing: there is no file chooser in the stand-in. */
public class TextBrowseFolderListener implements ActionListener {
    private final FileChooserDescriptor descriptor;

    public TextBrowseFolderListener(FileChooserDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
