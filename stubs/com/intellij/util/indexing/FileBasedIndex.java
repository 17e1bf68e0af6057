// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.indexing;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class FileBasedIndex {
    public static FileBasedIndex getInstance() {
        return ApplicationManager.getApplication().getService(FileBasedIndex.class);
    }

    public abstract <K, V> Collection<VirtualFile> getContainingFiles(ID<K, V> indexId, K dataKey, GlobalSearchScope filter);

    public abstract <K, V> List<V> getValues(ID<K, V> indexId, K dataKey, GlobalSearchScope filter);

    public abstract <K> boolean processAllKeys(ID<K, ?> indexId, Processor<? super K> processor, Project project);

    public abstract <K> boolean processAllKeys(ID<K, ?> indexId, Processor<? super K> processor, GlobalSearchScope scope, IdFilter idFilter);

    public abstract void requestRebuild(ID<?, ?> indexId);

    public abstract <K, V> Map<K, V> getFileData(ID<K, V> id, VirtualFile virtualFile, Project project);

    @FunctionalInterface
    public interface InputFilter {
        boolean acceptInput(VirtualFile file);
    }
}
