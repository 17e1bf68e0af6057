/*
 * Registers the one shared Laravel dictionary with the spellchecker, building a new one-element
 * array on each call.
 */
package com.selvotec.plugin.extension.spelling

import com.intellij.spellchecker.dictionary.RuntimeDictionaryProvider

class LaravelRuntimeDictionaryProvider : RuntimeDictionaryProvider {
    override fun getDictionaries(): Array<LaravelDictionary> {
        return arrayOf(LaravelDictionary.INSTANCE)
    }
}
