// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.xmlb.annotations;

import com.intellij.util.xmlb.Converter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Attribute {
    String value() default "";

    Class<? extends Converter> converter() default Converter.class;
}
