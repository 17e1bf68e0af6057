// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.application;

import com.intellij.openapi.util.BuildNumber;

import java.util.Calendar;

public abstract class ApplicationInfo {
    public static ApplicationInfo getInstance() {
        return ApplicationManager.getApplication().getService(ApplicationInfo.class);
    }

    public abstract String getFullVersion();

    public abstract BuildNumber getBuild();

    public abstract Calendar getBuildDate();
}
