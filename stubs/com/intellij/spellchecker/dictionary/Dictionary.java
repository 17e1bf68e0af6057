// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.spellchecker.dictionary;

import java.util.Set;

public interface Dictionary {
    String getName();

    @Deprecated
    default Boolean contains(String word) {
        return null;
    }

    default LookupStatus lookup(String word) {
        Boolean contains = contains(word);
        return contains == null ? LookupStatus.Alien : contains ? LookupStatus.Present : LookupStatus.Absent;
    }

    Set<String> getWords();

    enum LookupStatus {
        Present, Absent, Alien
    }
}
