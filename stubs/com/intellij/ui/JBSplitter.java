// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class JBSplitter extends JSplitPane {
    public JBSplitter(boolean vertical) {
        super(vertical ? VERTICAL_SPLIT : HORIZONTAL_SPLIT);
    }

    public JBSplitter(boolean vertical, float proportion) {
        this(vertical);
        setResizeWeight(proportion);
    }

    public void setFirstComponent(JComponent component) {
        setLeftComponent(component);
    }

    public void setSecondComponent(JComponent component) {
        setRightComponent(component);
    }

    public javax.swing.JComponent getFirstComponent() {
        return (javax.swing.JComponent) getLeftComponent();
    }

    public javax.swing.JComponent getSecondComponent() {
        return (javax.swing.JComponent) getRightComponent();
    }

    public int getDividerWidth() {
        return getDividerSize();
    }

    public void setDividerWidth(int width) {
        setDividerSize(width);
    }

    /**
     * Empty here; the platform saves the proportion under this key and restores it.
     */
    public void setAndLoadSplitterProportionKey(String key) {
    }
}
