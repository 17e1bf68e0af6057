// Stand-in for the host (.env files plug-in): only what the plug-in uses.
package ru.adelf.idea.dotenv.psi;

import com.intellij.psi.PsiElement;

public interface DotEnvKey extends PsiElement {
}
