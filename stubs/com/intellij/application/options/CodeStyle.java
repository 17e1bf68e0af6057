// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.application.options;

import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

public final class CodeStyle {
    public static CommonCodeStyleSettings.IndentOptions getIndentOptions(PsiFile file) {
        return new CommonCodeStyleSettings.IndentOptions();
    }
}
