// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.eventLog.EventLogGroup;

public abstract class CounterUsagesCollector {
    public EventLogGroup getGroup() {
        return null;
    }
}
