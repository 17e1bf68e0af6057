// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.spellchecker.dictionary;

public interface RuntimeDictionaryProvider {
    Dictionary[] getDictionaries();
}
