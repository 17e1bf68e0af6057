/*
 * Implements McpDescription as a plain object holding one description string, so a description
 * value can be passed around as an annotation instance. Equality, hash code and annotationType
 * follow the java.lang.annotation.Annotation contract, so instances compare by value with any
 * other McpDescription.
 */
package com.selvotec.plugin.integrations.mcp.tools;

import com.intellij.mcpserver.annotations.McpDescription;

import java.lang.annotation.Annotation;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runtime instance of {@link McpDescription} used by the generated serializer of route info.
 */
public final class RouteMcpToolSetRouteInfoSerializerAnnotationImplComIntellijMcpserverAnnotationsMcpDescriptionClosure0
        implements McpDescription {
    private final String description;

    public RouteMcpToolSetRouteInfoSerializerAnnotationImplComIntellijMcpserverAnnotationsMcpDescriptionClosure0(@NotNull String description) {
        this.description = description;
    }

    @Override
    public final String description() {
        return description;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        // Any McpDescription implementation can be equal to this one, including the annotation
        // instances the JVM creates, since only description() is compared.
        if (!(other instanceof McpDescription otherDescription)) {
            return false;
        }
        if (!Objects.equals(description(), otherDescription.description())) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Multiplication binds tighter than ^, giving (name hash × 127) XOR value hash, which is
        // the rule Annotation.hashCode sets for a single member.
        return "description".hashCode() * 127 ^ description.hashCode();
    }

    @Override
    @NotNull
    public final String toString() {
        // The value is written without quotes.
        return "@com.intellij.mcpserver.annotations.McpDescription(description=" + description + ")";
    }

    @Override
    public final Class<? extends Annotation> annotationType() {
        return McpDescription.class;
    }
}
