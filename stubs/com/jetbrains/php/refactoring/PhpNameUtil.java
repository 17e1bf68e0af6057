// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.refactoring;

import org.jetbrains.annotations.Nullable;
import java.util.regex.Pattern;

public final class PhpNameUtil {
    private static final Pattern IDENTIFIER = Pattern.compile("[a-zA-Z_\\x80-\\xff][a-zA-Z0-9_\\x80-\\xff]*");

    public static boolean isValidMethodName(@Nullable String name) {
        return name != null && IDENTIFIER.matcher(name).matches();
    }

    public static boolean isValidVariableName(@Nullable String name) {
        return name != null && IDENTIFIER.matcher(name).matches();
    }
}
