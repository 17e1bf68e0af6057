// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.util.text;

public class StringUtil {
    public static String escapeXmlEntities(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    public static String unquoteString(String s) {
        if (s.length() >= 2) {
            char first = s.charAt(0);
            if ((first == '"' || first == '\'') && s.charAt(s.length() - 1) == first) return s.substring(1, s.length() - 1);
        }
        return s;
    }
}
