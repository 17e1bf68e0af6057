// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.swing.Icon;

public interface Iconable {
    Icon getIcon(@IconFlags int flags);

    @Retention(RetentionPolicy.SOURCE)
    @interface IconFlags {
    }
}
