// Stand-in for the host (PhpStorm's Twig plug-in): only what the plug-in uses.
package com.jetbrains.twig;

import com.intellij.lang.Language;

public final class TwigLanguage extends Language {
    public static final TwigLanguage INSTANCE = new TwigLanguage();

    private TwigLanguage() {
        super("Twig");
    }
}
