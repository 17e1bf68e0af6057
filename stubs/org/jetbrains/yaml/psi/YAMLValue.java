// Stand-in for the host (YAML plug-in): only what the plug-in uses.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;

public interface YAMLValue extends PsiElement {
}
