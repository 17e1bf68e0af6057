// Host example: the stand-in project, a folder on disk.
package host;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionsArea;
import com.intellij.openapi.project.Project;

public class HostProject extends ServiceContainer implements Project {
    private final String name;
    private final String basePath;

    public HostProject(String name, String basePath) {
        this.name = name;
        this.basePath = basePath;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getBasePath() {
        return basePath;
    }

    @Override
    protected Project project() {
        return this;
    }

    @Override
    public ExtensionsArea getExtensionArea() {
        return ApplicationManager.getApplication().getExtensionArea();
    }

    @Override
    public String toString() {
        return "Project " + name + " (" + basePath + ")";
    }
}
