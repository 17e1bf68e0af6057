// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.util;

public class TextRange {
    private final int startOffset;
    private final int endOffset;

    /**
     * Unlike IntelliJ's TextRange, which rejects a negative start or an end before the start, this
     * stub accepts any pair, so getLength can come out negative.
     */
    public TextRange(int startOffset, int endOffset) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public static TextRange create(int startOffset, int endOffset) {
        return new TextRange(startOffset, endOffset);
    }

    public final int getStartOffset() {
        return startOffset;
    }

    public final int getEndOffset() {
        return endOffset;
    }

    public final int getLength() {
        return endOffset - startOffset;
    }

    public TextRange shiftLeft(int delta) {
        return new TextRange(startOffset - delta, endOffset - delta);
    }

    public String substring(String str) {
        return str.substring(startOffset, endOffset);
    }

    public String replace(String original, String replacement) {
        return original.substring(0, startOffset) + replacement + original.substring(endOffset);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextRange && ((TextRange) o).startOffset == startOffset && ((TextRange) o).endOffset == endOffset;
    }

    @Override
    public int hashCode() {
        return startOffset + endOffset;
    }

    @Override
    public String toString() {
        return "(" + startOffset + "," + endOffset + ")";
    }
}
