// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.execution;

import java.util.ArrayList;
import java.util.List;

public final class ParametersListUtil {
    /** Splits a command line into parameters at unquoted whitespace; quotes are removed, a backslash escapes the next character. */
    public static List<String> parse(String parameterString) {
        List<String> result = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inToken = false;
        char quote = 0;
        for (int i = 0; i < parameterString.length(); i++) {
            char c = parameterString.charAt(i);
            if (c == '\\' && i + 1 < parameterString.length() && quote != '\'') {
                current.append(parameterString.charAt(++i));
                inToken = true;
            } else if (quote != 0) {
                if (c == quote) quote = 0; else current.append(c);
            } else if (c == '"' || c == '\'') {
                quote = c;
                inToken = true;
            } else if (Character.isWhitespace(c)) {
                if (inToken) result.add(current.toString());
                current.setLength(0);
                inToken = false;
            } else {
                current.append(c);
                inToken = true;
            }
        }
        if (inToken) result.add(current.toString());
        return result;
    }
}
