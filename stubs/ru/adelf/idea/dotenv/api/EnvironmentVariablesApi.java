// Stand-in for the host (.env files plug-in): only what the plug-in uses.
package ru.adelf.idea.dotenv.api;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.Map;

/** The host reads the keys from its index of environment files; the stand-in has no index. */
public final class EnvironmentVariablesApi {
    private EnvironmentVariablesApi() {
    }

    public static Map<String, String> getAllKeyValues(Project project) {
        return Collections.emptyMap();
    }

    public static PsiElement[] getKeyDeclarations(Project project, String key) {
        return new PsiElement[0];
    }
}
