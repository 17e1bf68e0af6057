// Host example: the module manager of the stand-in project, with the one module PhpStorm makes for the project folder, and the project's file index over it.
package host;

import com.intellij.openapi.extensions.ExtensionsArea;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ExcludeFolder;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    /** The module's roots: the project folder, its content entry, with the folders excluded from it (for the session). */
    public static class Roots extends ModuleRootManager {
        private final Project project;
        private final List<String> excluded = new CopyOnWriteArrayList<>();

        public Roots(Project project) {
            this.project = project;
        }

        @Override
        public VirtualFile[] getContentRoots() {
            VirtualFile root = LocalFileSystem.getInstance().findFileByPath(project.getBasePath());
            return root == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[] {root};
        }

        /** Whether the file is an excluded folder or under one. */
        public boolean isExcluded(VirtualFile file) {
            return excluded.stream().anyMatch(url -> FileUtil.isAncestor(VfsUtilCore.urlToPath(url), file.getPath(), false));
        }

        /** A model with the content entry of the project folder; commit makes its excluded folders the module's. */
        @Override
        public ModifiableRootModel getModifiableModel() {
            List<String> urls = new ArrayList<>(excluded);
            ContentEntry[] entries = getContentRoots().length == 0 ? new ContentEntry[0] : new ContentEntry[] {new Entry(getContentRoots()[0], urls)};
            return new ModifiableRootModel() {
                @Override
                public ContentEntry[] getContentEntries() {
                    return entries;
                }

                @Override
                public void commit() {
                    excluded.clear();
                    excluded.addAll(urls);
                }

                @Override
                public void dispose() {
                }
            };
        }
    }

    /** A content entry: its folder and the URLs of the folders excluded from it. */
    private record Entry(VirtualFile root, List<String> urls) implements ContentEntry {
        @Override
        public VirtualFile getFile() {
            return root;
        }

        @Override
        public String getUrl() {
            return root.getUrl();
        }

        @Override
        public ExcludeFolder[] getExcludeFolders() {
            return urls.stream().map(url -> new ExcludeFolder() {
                @Override
                public VirtualFile getFile() {
                    return LocalFileSystem.getInstance().findFileByPath(VfsUtilCore.urlToPath(url));
                }

                @Override
                public String getUrl() {
                    return url;
                }
            }).toArray(ExcludeFolder[]::new);
        }

        @Override
        public void removeExcludeFolder(ExcludeFolder excludeFolder) {
            urls.remove(excludeFolder.getUrl());
        }

        @Override
        public void addExcludeFolder(VirtualFile file) {
            addExcludeFolder(file.getUrl());
        }

        @Override
        public void addExcludeFolder(String url) {
            if (!urls.contains(url)) urls.add(url);
        }

        @Override
        public boolean removeExcludeFolder(String url) {
            return urls.remove(url);
        }
    }

    /** The project's file index: a file is excluded when a module excludes it. */
    public static class FileIndex implements ProjectFileIndex {
        private final Project project;

        public FileIndex(Project project) {
            this.project = project;
        }

        @Override
        public boolean isExcluded(VirtualFile file) {
            for (Module module : ModuleManager.getInstance(project).getModules()) {
                if (((Roots) ModuleRootManager.getInstance(module)).isExcluded(file)) return true;
            }
            return false;
        }
    }
}
