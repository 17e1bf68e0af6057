// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.composer;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.composer.execution.ComposerExecution;

public class ComposerDataService {
    private ComposerExecution composerExecution;
    private String configPath;
    private boolean libraryUpdate;

    public static ComposerDataService getInstance(Project project) {
        return project.getService(ComposerDataService.class);
    }

    public void setComposerExecution(ComposerExecution composerExecution) {
        this.composerExecution = composerExecution;
    }

    public void setConfigPathAndLibraryUpdateStatus(String configPath, boolean libraryUpdate) {
        this.configPath = configPath;
        this.libraryUpdate = libraryUpdate;
    }
}
