// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class JBIntSpinner extends JSpinner {
    public JBIntSpinner(int value, int minValue, int maxValue, int stepSize) {
        super(new SpinnerNumberModel(value, minValue, maxValue, stepSize));
    }

    public int getNumber() {
        return (Integer) getValue();
    }

    public void setNumber(int value) {
        setValue(value);
    }
}
