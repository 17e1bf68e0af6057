// Stand-in for the host (Git plug-in): only what the plug-in uses.
package git4idea.repo;

import com.intellij.openapi.project.Project;

public interface GitRepository {
    Project getProject();
}
