// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;

import javax.swing.Icon;

/**
 * Unlike the platform builder, this one overrides neither equals nor hashCode, so copies with
 * equal fields compare unequal.
 */
public final class LookupElementBuilder extends LookupElement {
    private final String lookupString;
    private String presentableText;
    private Icon icon;
    private String tailText;
    private String typeText;
    private InsertHandler<LookupElement> insertHandler;

    private LookupElementBuilder(String lookupString) {
        this.lookupString = lookupString;
    }

    /**
     * The platform's create makes the string the lookup object; here getObject() returns the
     * builder itself.
     */
    public static LookupElementBuilder create(String lookupString) {
        return new LookupElementBuilder(lookupString);
    }

    private LookupElementBuilder copy() {
        LookupElementBuilder copy = new LookupElementBuilder(lookupString);
        copy.presentableText = presentableText;
        copy.icon = icon;
        copy.tailText = tailText;
        copy.typeText = typeText;
        copy.insertHandler = insertHandler;
        return copy;
    }

    public LookupElementBuilder withPresentableText(String text) {
        LookupElementBuilder copy = copy();
        copy.presentableText = text;
        return copy;
    }

    public LookupElementBuilder withIcon(Icon icon) {
        LookupElementBuilder copy = copy();
        copy.icon = icon;
        return copy;
    }

    public LookupElementBuilder withTailText(String text) {
        LookupElementBuilder copy = copy();
        copy.tailText = text;
        return copy;
    }

    public LookupElementBuilder withTypeText(String text) {
        LookupElementBuilder copy = copy();
        copy.typeText = text;
        return copy;
    }

    public LookupElementBuilder withInsertHandler(InsertHandler<LookupElement> handler) {
        LookupElementBuilder copy = copy();
        copy.insertHandler = handler;
        return copy;
    }

    @Override
    public String getLookupString() {
        return lookupString;
    }

    @Override
    public void handleInsert(InsertionContext context) {
        if (insertHandler != null) insertHandler.handleInsert(context, this);
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
        presentation.setItemText(presentableText != null ? presentableText : lookupString);
        presentation.setIcon(icon);
        presentation.setTailText(tailText);
        presentation.setTypeText(typeText);
    }
}
