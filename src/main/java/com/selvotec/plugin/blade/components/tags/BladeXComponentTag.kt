/*
 * Tag with a fixed name that ignores settings. Its full and cleared names are identical.
 */
package com.selvotec.plugin.blade.components.tags

import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class BladeXComponentTag(val name: String) : BladeComponentTag {
    override fun getName(settings: LaravelIdeaSettings): String = name

    override fun getClearedName(): String = name

    override fun getLookupElement(settings: LaravelIdeaSettings, namespacePrefix: String): LookupElement? {
        // It is offered only when no namespace prefix is typed. Any non-empty prefix yields null,
        // hiding the tag.
        if (namespacePrefix.isEmpty()) return SimpleLookup(name)
        return null
    }
}
