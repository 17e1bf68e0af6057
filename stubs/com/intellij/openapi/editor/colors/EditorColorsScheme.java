// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;

public interface EditorColorsScheme {
    TextAttributes getAttributes(TextAttributesKey key);

    /**
     * useDefaults is ignored here. In the platform, false returns no fallback attributes.
     */
    default TextAttributes getAttributes(TextAttributesKey key, boolean useDefaults) {
        return getAttributes(key);
    }

    Color getDefaultForeground();

    Color getDefaultBackground();
}
