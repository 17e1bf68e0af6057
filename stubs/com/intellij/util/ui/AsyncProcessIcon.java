// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.ui;

import javax.swing.JComponent;
import java.awt.Dimension;

/** Takes the place of the spinning icon; the stand-in draws nothing. */
public class AsyncProcessIcon extends JComponent {
    public AsyncProcessIcon(String name) {
        setName(name);
        Dimension size = new Dimension(16, 16);
        setPreferredSize(size);
        setMaximumSize(size);
    }

    public void suspend() {
    }
}
