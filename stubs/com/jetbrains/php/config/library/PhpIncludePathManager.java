// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.config.library;

import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.List;

public class PhpIncludePathManager {
    private List<String> includePath = new ArrayList<>();

    public static PhpIncludePathManager getInstance(Project project) {
        return project.getService(PhpIncludePathManager.class);
    }

    public List<String> getIncludePath() {
        return includePath;
    }

    public void setIncludePath(List<String> includePath) {
        this.includePath = new ArrayList<>(includePath);
    }
}
