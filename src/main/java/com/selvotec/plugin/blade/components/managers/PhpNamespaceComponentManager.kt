/*
 * Adapts a PHP-namespace component source to the manager contract by passing lookups, completion
 * and reverse mapping straight to that source. The tag prefix taken from the settings decides
 * which tag names this manager claims. Parameter lookups go ahead only for claimed names, and they
 * expose the resolved class's constructor parameters in tag-name form.
 */
package com.selvotec.plugin.blade.components.managers

import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.blade.components.parameters.BladeComponentClassParameters
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.components.parameters.KebabCaseViewParametersDecorator
import com.selvotec.plugin.blade.components.sources.BladePhpNamespaceComponentSource
import com.selvotec.plugin.blade.components.sources.BladeTagCompletionContext
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

open class PhpNamespaceComponentManager(
    settings: LaravelIdeaSettings,
    protected val source: BladePhpNamespaceComponentSource,
) : BladeComponentManager(settings) {
    /**
     * Computed once when the manager is built, so isBladeComponentTagName always compares against
     * this stored value.
     */
    private val fullPrefix = source.getFullTagPrefix(settings)

    override fun isBladeComponentTagName(name: String) = name.startsWith(fullPrefix)

    override fun getBladeComponentSources(
        name: String,
        tag: XmlTag?,
    ): List<PsiElement> {
        // A name with no matching class gives an empty list rather than null, and the tag argument
        // is not used.
        return source.getBladeComponentClassByName(settings, name)?.let { listOf(it) } ?: emptyList()
    }

    override fun getBladeComponentTags(context: BladeTagCompletionContext): List<BladeComponentTag> {
        return source.getComponentTags(context)
    }

    override fun getBladeComponentParameters(name: String): BladeComponentParameters? {
        // Names outside the prefix return null before the source is asked for a class.
        if (!isBladeComponentTagName(name)) return null

        return source.getBladeComponentClassByName(settings, name)?.let {
            KebabCaseViewParametersDecorator(BladeComponentClassParameters(it))
        }
    }

    override fun getTagNamesForPhpClass(fqn: String): List<String> {
        return source.getBladeComponentTagNameFromFqn(settings, fqn)
    }
}
