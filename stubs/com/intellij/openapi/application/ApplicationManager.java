// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.application;

/** Holds the application that the host (here the host example or a test) sets up. */
public class ApplicationManager {
    private static volatile Application ourApplication;

    public static Application getApplication() {
        return ourApplication;
    }

    public static void setApplication(Application application) {
        ourApplication = application;
    }
}
