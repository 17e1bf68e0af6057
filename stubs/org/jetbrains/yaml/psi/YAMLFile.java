// Stand-in for the host (YAML plug-in): only what the plug-in uses.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiFile;

import java.util.List;

public interface YAMLFile extends PsiFile {
    List<YAMLDocument> getDocuments();
}
