// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.diagnostic;

import com.intellij.util.Consumer;

import java.awt.Component;

public abstract class ErrorReportSubmitter {
    public abstract String getReportActionText();

    public String getPrivacyNoticeText() {
        return null;
    }

    public boolean submit(IdeaLoggingEvent[] events, String additionalInfo, Component parentComponent, Consumer<? super SubmittedReportInfo> consumer) {
        return false;
    }
}
