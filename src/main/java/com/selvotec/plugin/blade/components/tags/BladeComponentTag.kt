/*
 * Contract for a completable Blade component tag: full name under settings, a name free of the
 * global prefix, and a completion lookup.
 */
package com.selvotec.plugin.blade.components.tags

import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

interface BladeComponentTag {
    fun getName(settings: LaravelIdeaSettings): String
    fun getClearedName(): String
    fun getLookupElement(settings: LaravelIdeaSettings, namespacePrefix: String): LookupElement?
}
