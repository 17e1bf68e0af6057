// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.diagnostic;

public class SubmittedReportInfo {
    private final SubmissionStatus status;

    public SubmittedReportInfo(SubmissionStatus status) {
        this.status = status;
    }

    public SubmissionStatus getStatus() {
        return status;
    }

    public enum SubmissionStatus {
        NEW_ISSUE, DUPLICATE, FAILED
    }
}
