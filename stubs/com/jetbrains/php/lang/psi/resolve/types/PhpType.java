// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PhpType {
    public static final PhpType EMPTY = new PhpType();

    private final Set<String> types = new LinkedHashSet<>();

    public PhpType() {
    }

    public PhpType add(String type) {
        if (type != null && !type.isEmpty()) types.add(type);
        return this;
    }

    public PhpType add(PhpType type) {
        if (type != null) types.addAll(type.types);
        return this;
    }

    public Set<String> getTypes() {
        return types;
    }

    /** The types with their parametrised parts (e.g. `\Collection<\User>`); here the same as the types. */
    public Set<String> getTypesWithParametrisedParts() {
        return types;
    }

    public PhpType filterPrimitives() {
        PhpType result = new PhpType();
        for (String t : types) if (!isPrimitiveType(t)) result.add(t);
        return result;
    }

    public boolean isEmpty() {
        return types.isEmpty();
    }

    public boolean isBoolean() {
        if (types.isEmpty()) return false;
        for (String t : types) {
            String n = (t.startsWith("\\") ? t.substring(1) : t).toLowerCase();
            if (!n.equals("bool") && !n.equals("true") && !n.equals("false")) return false;
        }
        return true;
    }

    public boolean isNotExtendablePrimitiveType() {
        if (types.isEmpty()) return false;
        for (String t : types) {
            if (!isPrimitiveType(t)) return false;
        }
        return true;
    }

    public static boolean isPrimitiveType(String type) {
        String t = type.startsWith("\\") ? type.substring(1) : type;
        return PRIMITIVES.contains(t.toLowerCase());
    }

    public static boolean isScalar(PhpType type, Project project) {
        if (type.isEmpty()) return false;
        for (String t : type.types) {
            String n = (t.startsWith("\\") ? t.substring(1) : t).toLowerCase();
            if (!SCALARS.contains(n)) return false;
        }
        return true;
    }

    /** The type parameters of `Foo<A, B>`: [A, B]. */
    public static List<String> getParametrizedParts(String type) {
        int start = type.indexOf('<');
        int end = type.lastIndexOf('>');
        List<String> parts = new ArrayList<>();
        if (start < 0 || end <= start) return parts;
        int depth = 0;
        int from = start + 1;
        for (int i = start + 1; i < end; i++) {
            char c = type.charAt(i);
            if (c == '<') depth++;
            else if (c == '>') depth--;
            else if (c == ',' && depth == 0) {
                parts.add(type.substring(from, i).trim());
                from = i + 1;
            }
        }
        parts.add(type.substring(from, end).trim());
        return parts;
    }

    public static String removeParametrisedType(String type) {
        int start = type.indexOf('<');
        return start < 0 ? type : type.substring(0, start);
    }

    public static PhpTypeBuilder builder() {
        return new PhpTypeBuilder();
    }

    @Override
    public String toString() {
        return String.join("|", types);
    }

    private static final Set<String> SCALARS = Set.of("string", "int", "integer", "float", "double", "bool", "boolean", "true", "false", "null");
    private static final Set<String> PRIMITIVES = Set.of("string", "int", "integer", "float", "double", "bool", "boolean", "true", "false",
        "null", "void", "mixed", "array", "object", "callable", "iterable", "resource", "never", "static", "self");

    public static class PhpTypeBuilder {
        private final PhpType type = new PhpType();

        public PhpTypeBuilder add(String t) {
            type.add(t);
            return this;
        }

        public PhpTypeBuilder add(PhpType t) {
            type.add(t);
            return this;
        }

        public PhpType build() {
            return type;
        }
    }
}
