// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.components;

import javax.swing.JPasswordField;

public class JBPasswordField extends JPasswordField {
    private boolean passwordIsStored;

    public JBPasswordField() {
    }

    public boolean getPasswordIsStored() {
        return passwordIsStored;
    }

    public void setPasswordIsStored(boolean stored) {
        passwordIsStored = stored;
    }
}
