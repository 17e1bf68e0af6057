// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.FoldingGroup;
import com.intellij.openapi.util.TextRange;

/**
 * Stores its values but, unlike the platform's, exposes no getters.
 */
public class FoldingDescriptor {
    private final ASTNode element;
    private final TextRange range;
    private final FoldingGroup group;
    private final String placeholderText;

    public FoldingDescriptor(ASTNode node, TextRange range, FoldingGroup group, String placeholderText) {
        this.element = node;
        this.range = range;
        this.group = group;
        this.placeholderText = placeholderText;
    }
}
