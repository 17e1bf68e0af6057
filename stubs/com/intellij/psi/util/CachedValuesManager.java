// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;

public abstract class CachedValuesManager {
    public static CachedValuesManager getManager(Project project) {
        return project.getService(CachedValuesManager.class);
    }

    /** Computes the value each time: the stand-in keeps no cache. */
    public static <T> T getCachedValue(PsiElement element, Key<CachedValue<T>> key, CachedValueProvider<T> provider) {
        CachedValueProvider.Result<T> result = provider.compute();
        return result == null ? null : result.getValue();
    }

    public abstract <T> T getCachedValue(UserDataHolder dataHolder, Key<CachedValue<T>> key, CachedValueProvider<T> provider, boolean trackValue);
}
