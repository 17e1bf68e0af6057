// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.fileChooser;

public final class FileChooserDescriptorFactory {
    public static FileChooserDescriptor createSingleFolderDescriptor() {
        return new FileChooserDescriptor(false, true, false, false, false, false);
    }
}
