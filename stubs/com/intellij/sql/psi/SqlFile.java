// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.sql.psi;

import com.intellij.psi.PsiFile;

public interface SqlFile extends PsiFile {
}
