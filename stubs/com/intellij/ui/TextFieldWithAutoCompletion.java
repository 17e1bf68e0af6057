// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import java.util.Collection;

public class TextFieldWithAutoCompletion<T> extends EditorTextField {
    private final TextFieldWithAutoCompletionListProvider<T> provider;

    /**
     * showCompletionHint is ignored and no completion pops up; the platform offers the provider's
     * variants while typing.
     */
    public TextFieldWithAutoCompletion(Project project, TextFieldWithAutoCompletionListProvider<T> provider, boolean showCompletionHint, String text) {
        super(text == null ? "" : text);
        this.provider = provider;
    }

    public TextFieldWithAutoCompletionListProvider<T> getProvider() {
        return provider;
    }

    public static class StringsCompletionProvider extends TextFieldWithAutoCompletionListProvider<String> {
        private final Icon icon;

        public StringsCompletionProvider(Collection<String> variants, Icon icon) {
            super(variants);
            this.icon = icon;
        }

        @Override
        public String getLookupString(String item) {
            return item;
        }

        @Override
        public Icon getIcon(String item) {
            return icon;
        }
    }
}
