/*
 * Treats every class under the components namespace as a Blade component tagged "native:" plus
 * getBladeTagNameFromClass of its short class name. The tag-to-class map is rebuilt from the known
 * PHP class names on each lookup. Sources, parameters, tag completion and tags for a class all go
 * through getTagName, so a tag and its class always derive the same way.
 */
package com.selvotec.plugin.packages.php_native_mobile

import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.blade.components.getBladeTagNameFromClass
import com.selvotec.plugin.blade.components.parameters.BladeComponentClassParameters
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.components.parameters.KebabCaseViewParametersDecorator
import com.selvotec.plugin.blade.components.sources.BladeTagCompletionContext
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.blade.components.tags.SingleColonNamespacedBladeComponentTag
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** NativePHP Mobile's `<native:...>` components: the classes under its components namespace, tagged by their kebab-cased class name. */
class PhpNativeMobileComponentManager(settings: LaravelIdeaSettings) : BladeComponentManager(settings) {
    private val tagPrefix = "native:"
    private val componentsNamespace = "\\Native\\Mobile\\Edge\\Components\\"

    /**
     * Any name with the prefix is claimed, even without a matching class. Sources then come back
     * empty and parameters null.
     */
    override fun isBladeComponentTagName(name: String): Boolean = name.startsWith(tagPrefix)

    override fun getBladeComponentSources(name: String, tag: XmlTag?): List<PsiElement> = listOfNotNull(findComponentClass(name))

    override fun getBladeComponentParameters(name: String): BladeComponentParameters? =
        findComponentClass(name)?.let { KebabCaseViewParametersDecorator(BladeComponentClassParameters(it)) }

    override fun getBladeComponentTags(context: BladeTagCompletionContext): List<BladeComponentTag> =
        getComponentClasses(context.phpClasses).keys.map { SingleColonNamespacedBladeComponentTag(it) }

    override fun getTagNamesForPhpClass(fqn: String): List<String> =
        if (fqn.startsWith(componentsNamespace)) listOf(getTagName(fqn)) else emptyList()

    private fun findComponentClass(name: String): PhpClass? {
        if (!isBladeComponentTagName(name)) return null
        // A new completion context is built on each lookup to get the class list, so the cost
        // grows with the number of known classes.
        val fqn = getComponentClasses(BladeTagCompletionContext(settings).phpClasses)[name] ?: return null
        return settings.phpIndex.getClassByFQNFiltered(fqn)
    }

    /**
     * If two classes produce the same tag, associateBy keeps the later one.
     */
    private fun getComponentClasses(phpClasses: List<String>): Map<String, String> =
        phpClasses.filter { it.startsWith(componentsNamespace) }.associateBy { getTagName(it) }

    /**
     * A class named Button under the namespace becomes "native:" followed by
     * getBladeTagNameFromClass("Button").
     */
    private fun getTagName(fqn: String): String = tagPrefix + getBladeTagNameFromClass(fqn.getClassNameFromFqn())
}
