// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.intention.preview;

public interface IntentionPreviewInfo {
    IntentionPreviewInfo EMPTY = new IntentionPreviewInfo() {
    };

    final class Html implements IntentionPreviewInfo {
        private final String content;

        public Html(String content) {
            this.content = content;
        }
    }
}
