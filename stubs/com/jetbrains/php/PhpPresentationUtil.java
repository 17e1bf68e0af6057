// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php;

import com.jetbrains.php.lang.psi.elements.Parameter;
import org.jetbrains.annotations.Nullable;

public final class PhpPresentationUtil {
    /** Appends "($a, $b)" to the builder (a new one when null) and returns it. */
    public static StringBuilder formatParameters(@Nullable StringBuilder builder, Parameter[] parameters) {
        StringBuilder result = builder != null ? builder : new StringBuilder();
        result.append('(');
        // Writes names only, unlike the PHP plug-in, which also writes parameter types.
        for (int i = 0; i < parameters.length; i++) {
            if (i > 0) result.append(", ");
            result.append('$').append(parameters[i].getName());
        }
        return result.append(')');
    }
}
