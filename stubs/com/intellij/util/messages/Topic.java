// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.messages;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Topic<L> {
    private final String displayName;
    private final Class<L> listenerClass;

    public Topic(String displayName, Class<L> listenerClass) {
        this.displayName = displayName;
        this.listenerClass = listenerClass;
    }

    public static <L> Topic<L> create(String displayName, Class<L> listenerClass) {
        return new Topic<>(displayName, listenerClass);
    }

    public String getDisplayName() {
        return displayName;
    }

    public Class<L> getListenerClass() {
        return listenerClass;
    }

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE})
    public @interface ProjectLevel {
    }
}
