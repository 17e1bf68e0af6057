// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.codeStyle;

public class CommonCodeStyleSettings {
    public static class IndentOptions {
        public int INDENT_SIZE = 4;
        public int TAB_SIZE = 4;
        public boolean USE_TAB_CHARACTER;
    }
}
