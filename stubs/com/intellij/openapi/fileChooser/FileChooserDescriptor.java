// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptor {
    private final boolean chooseFiles;
    private final boolean chooseFolders;

    public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles, boolean chooseJarContents, boolean chooseMultiple) {
        this.chooseFiles = chooseFiles;
        this.chooseFolders = chooseFolders;
    }
}
