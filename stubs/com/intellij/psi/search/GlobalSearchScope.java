// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Arrays;
import java.util.function.Predicate;

public abstract class GlobalSearchScope extends SearchScope {
    public abstract boolean contains(VirtualFile file);

    public static GlobalSearchScope allScope(Project project) {
        return of(file -> true);
    }

    /** Files under the project's base directory. */
    public static GlobalSearchScope projectScope(Project project) {
        String base = project.getBasePath();
        return of(file -> base != null && (file.getPath().equals(base) || file.getPath().startsWith(base + "/")));
    }

    /** The stand-in has no module roots: every file. */
    public static GlobalSearchScope moduleWithDependenciesAndLibrariesScope(Module module) {
        return of(file -> true);
    }

    public static GlobalSearchScope getScopeRestrictedByFileTypes(GlobalSearchScope scope, FileType... fileTypes) {
        // VirtualFile.getFileType gives null in these stubs unless overridden, so this scope
        // matches no file for a list of actual types, whereas IntelliJ compares each file's
        // registered type.
        return of(file -> scope.contains(file) && Arrays.asList(fileTypes).contains(file.getFileType()));
    }

    private static GlobalSearchScope of(Predicate<VirtualFile> contains) {
        return new GlobalSearchScope() {
            @Override
            public boolean contains(VirtualFile file) {
                return contains.test(file);
            }
        };
    }
}
