// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A light service: created on first request, without a line in plugin.xml. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {
    Level[] value() default {};

    enum Level { APP, PROJECT }
}
