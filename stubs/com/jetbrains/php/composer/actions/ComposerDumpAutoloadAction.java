// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.composer.actions;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class ComposerDumpAutoloadAction {
    /** Runs "composer dump-autoload" for the given composer.json. */
    public void act(Project project, VirtualFile composerJson, String place) {
    }
}
