// Host example: the stand-in project, a folder on disk.
package host;

import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionsArea;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.CachedValuesManager;
import com.jetbrains.php.PhpIndex;

public class HostProject extends ServiceContainer implements Project {
    private final String name;
    private final String basePath;

    /** A project on the folder basePath, with the platform services the IDE always has, in their plain form. */
    public HostProject(String name, String basePath) {
        this.name = name;
        this.basePath = basePath;
        registerService(DumbService.class.getName(), HostDumbService.class.getName());
        registerService(ModuleManager.class.getName(), HostModuleManager.class.getName());
        registerService(PhpIndex.class.getName(), HostPhpIndex.class.getName());
        registerService(CachedValuesManager.class.getName(), HostCachedValuesManager.class.getName());
        registerService(FileTemplateManager.class.getName(), FileTemplateManager.class.getName());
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
