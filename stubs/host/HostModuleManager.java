// Host example: the module manager of the stand-in project, with the one module PhpStorm makes for the project folder.
package host;

import com.intellij.openapi.extensions.ExtensionsArea;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public class HostModuleManager extends ModuleManager {
    private final Module[] modules;

    public HostModuleManager(Project project) {
        modules = project.getBasePath() == null ? new Module[0] : new Module[] {new FolderModule(project)};
    }

    @Override
    public Module[] getModules() {
        return modules;
    }

    /** The module of the project folder: its content root is the folder. */
    public static class FolderModule extends ServiceContainer implements Module {
        private final Project project;

        FolderModule(Project project) {
            this.project = project;
            registerService(ModuleRootManager.class.getName(), Roots.class.getName());
        }

        @Override
        public String getName() {
            return project.getName();
        }

        @Override
        public Project getProject() {
            return project;
        }

        @Override
        protected Project project() {
            return project;
        }

        @Override
        public ExtensionsArea getExtensionArea() {
            return project.getExtensionArea();
        }
    }

    /** The module's roots: the project folder; its modifiable model holds no content entries to change. */
    public static class Roots extends ModuleRootManager {
        private final Project project;

        public Roots(Project project) {
            this.project = project;
        }

        @Override
        public VirtualFile[] getContentRoots() {
            VirtualFile root = LocalFileSystem.getInstance().findFileByPath(project.getBasePath());
            return root == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[] {root};
        }

        @Override
        public ModifiableRootModel getModifiableModel() {
            return new ModifiableRootModel() {
                @Override
                public ContentEntry[] getContentEntries() {
                    return new ContentEntry[0];
                }

                @Override
                public void commit() {
                }

                @Override
                public void dispose() {
                }
            };
        }
    }
}
