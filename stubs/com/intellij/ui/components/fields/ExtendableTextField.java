// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.components.fields;

import com.intellij.ui.components.JBTextField;

public class ExtendableTextField extends JBTextField {
    public ExtendableTextField() {
    }

    public ExtendableTextField(String text) {
        super(text);
    }
}
