// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.vcs.checkin;

import com.intellij.openapi.vcs.changes.CommitExecutor;
import com.intellij.openapi.vcs.ui.RefreshableOnComponent;
import com.intellij.util.PairConsumer;

public abstract class CheckinHandler {
    public RefreshableOnComponent getBeforeCheckinConfigurationPanel() {
        return null;
    }

    public ReturnResult beforeCheckin(CommitExecutor executor, PairConsumer<Object, Object> additionalDataConsumer) {
        return beforeCheckin();
    }

    public ReturnResult beforeCheckin() {
        return ReturnResult.COMMIT;
    }

    public enum ReturnResult {
        COMMIT, CANCEL, CLOSE_WINDOW
    }
}
