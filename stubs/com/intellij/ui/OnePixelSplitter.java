// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

public class OnePixelSplitter extends JBSplitter {
    public OnePixelSplitter(boolean vertical, float proportion) {
        super(vertical, proportion);
        setDividerWidth(1);
    }
}
