// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
    String getText();

    void setText(String text);

    String getText2();

    void setText2(String text);

    double getFraction();

    void setFraction(double fraction);

    boolean isIndeterminate();

    void setIndeterminate(boolean indeterminate);

    boolean isCanceled();

    void cancel();
}
