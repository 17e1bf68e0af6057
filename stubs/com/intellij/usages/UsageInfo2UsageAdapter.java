// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.usages;

import com.intellij.usageView.UsageInfo;

public class UsageInfo2UsageAdapter implements Usage {
    private final UsageInfo usageInfo;

    public UsageInfo2UsageAdapter(UsageInfo usageInfo) {
        this.usageInfo = usageInfo;
    }
}
