// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.completion;

public abstract class PrefixMatcher {
    protected final String myPrefix;

    protected PrefixMatcher(String prefix) {
        myPrefix = prefix;
    }

    public String getPrefix() {
        return myPrefix;
    }

    public abstract boolean prefixMatches(String name);

    public abstract PrefixMatcher cloneWithPrefix(String prefix);
}
