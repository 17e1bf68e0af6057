// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NlsActions {
    @Retention(RetentionPolicy.CLASS)
    public @interface ActionText {
    }
}
