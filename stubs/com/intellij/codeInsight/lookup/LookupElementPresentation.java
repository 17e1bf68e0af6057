// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.lookup;

import javax.swing.Icon;

public class LookupElementPresentation {
    private Icon icon;
    private String itemText;
    private String tailText;
    private String typeText;

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String text) {
        itemText = text;
    }

    public String getTailText() {
        return tailText;
    }

    public void setTailText(String text) {
        tailText = text;
    }

    public String getTypeText() {
        return typeText;
    }

    public void setTypeText(String text) {
        typeText = text;
    }
}
