// Stand-in for the host (JSON plug-in): only what the plug-in uses.
package com.intellij.json.psi;

import com.intellij.psi.PsiFile;

public interface JsonFile extends PsiFile {
}
