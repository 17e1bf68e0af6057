// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.xmlb;

import com.intellij.util.xmlb.annotations.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class XmlSerializerUtil {
    /** Copies the serializable (non-static, non-final, non-transient) fields of from into to. */
    public static <T> void copyBean(T from, T to) {
        for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || Modifier.isTransient(modifiers)
                        || field.isAnnotationPresent(Transient.class)) continue;
                try {
                    field.setAccessible(true);
                    field.set(to, field.get(from));
                } catch (IllegalAccessException | RuntimeException ignored) {
                }
            }
        }
    }
}
