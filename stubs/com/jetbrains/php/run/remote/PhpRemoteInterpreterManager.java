// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.run.remote;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import org.jetbrains.annotations.Nullable;

public abstract class PhpRemoteInterpreterManager {
    public static @Nullable PhpRemoteInterpreterManager getInstance() {
        return ApplicationManager.getApplication().getService(PhpRemoteInterpreterManager.class);
    }

    public abstract @Nullable PathMappingSettings createPathMappings(Project project, PhpSdkAdditionalData data);
}
