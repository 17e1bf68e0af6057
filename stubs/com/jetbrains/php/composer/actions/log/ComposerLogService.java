// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.composer.actions.log;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public class ComposerLogService {
    private final ComposerConsoleView consoleView = new ComposerConsoleView();

    public static ComposerLogService getInstance(Project project) {
        return project.getService(ComposerLogService.class);
    }

    public void report(String message, @Nullable Throwable error) {
    }

    public ComposerConsoleView getConsoleView() {
        return consoleView;
    }
}
