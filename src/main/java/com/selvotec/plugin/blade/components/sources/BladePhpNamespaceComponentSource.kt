/*
 * Offers Blade component tags for the indexed PHP classes whose fully qualified names lie under
 * one namespace, and maps between those tags and classes in both directions. getComponentName
 * builds each tag name from the class path relative to the namespace, with the source prefix in
 * front. A class whose last two segments are equal also gets a shorter tag named after its folder,
 * and lookup by name falls back to that folder-plus-class layout. No view files are tied to these
 * components.
 */
package com.selvotec.plugin.blade.components.sources

import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.components.getBladeTagNameFromClass
import com.selvotec.plugin.blade.components.getBladeClassNameFromTag
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.blade.components.tags.NamespacedBladeComponentTag
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.getNormalizedNamespaceWithoutFirstSlash
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * Component source based on PHP namespace.
 *
 * @param tagNamespace - tag namespace like `flux` for component `<flux:button/>`
 * @param namespace - class namespace, all fqn starting with that namespace will be used
 * @param prefix - each component will have that prefix in tag name
 * @param ignoreBladeComponentTagPrefix - if true, the blade component tag prefix from settings is not added
 */
class BladePhpNamespaceComponentSource(
    private val tagNamespace: String,
    namespace: String,
    private val prefix: String = "",
    val ignoreBladeComponentTagPrefix: Boolean = false,
) : BladeComponentSource {
    /**
     * The trailing backslash makes startsWith match only classes inside the namespace, so a
     * namespace App\View would not pick up App\ViewModels\Foo.
     */
    private val namespace = namespace.getNormalizedNamespace() + "\\"

    /**
     * Builds the text placed before component names. For example, tagNamespace "flux" and prefix
     * "" give "flux::"; an empty tagNamespace leaves just the prefix. The settings tag prefix goes
     * in front unless ignoreBladeComponentTagPrefix is set.
     */
    fun getFullTagPrefix(settings: LaravelIdeaSettings): String = (
            if (tagNamespace.isEmpty()) prefix
            else "$tagNamespace::$prefix"
    ).let {
        if (ignoreBladeComponentTagPrefix) {
            it
        } else {
            settings.state.bladeComponentTagPrefix + it
        }
    }

    override fun getComponentTags(context: BladeTagCompletionContext): List<BladeComponentTag> {
        return context.phpClasses
            .filter { it.startsWith(namespace) }
            .flatMap {
                val fqn = it
                val className = fqn.getClassNameFromFqn()
                val tag = NamespacedBladeComponentTag.create(
                    getComponentName(fqn, namespace), tagNamespace, ignoreBladeComponentTagPrefix
                )

                // For App\Components\Button\Button, this also offers a second tag built from
                // App\Components\Button, so the folder name alone works as a tag. Here the short
                // tag is offered without checking the framework version.
                if (fqn.endsWith("\\$className\\$className")) {
                    val shortedComponentName = getComponentName(
                        fqn.removeSuffix("\\$className"), namespace
                    )

                    listOf(
                        tag,
                        NamespacedBladeComponentTag.create(
                            shortedComponentName, tagNamespace, ignoreBladeComponentTagPrefix
                        )
                    )
                } else {
                    listOf(tag)
                }
            }
    }

    /**
     * Gives the same names as the main tags of getComponentTags, but never adds the shortened
     * folder names.
     */
    fun getComponentNames(context: BladeTagCompletionContext): List<String> = context.phpClasses
        .filter { it.startsWith(namespace) }.map {
            getComponentName(it, namespace)
        }

    override fun getBladeComponentTagNameFromFqn(settings: LaravelIdeaSettings, fqn: String): List<String> {
        // A class outside this namespace belongs to another source, so this source reports no tags
        // for it.
        if (!fqn.startsWith(namespace)) return emptyList()

        val tagName = NamespacedBladeComponentTag.create(
            getComponentName(fqn, namespace), tagNamespace, ignoreBladeComponentTagPrefix
        ).getName(settings)

        // The shortened tag is only reported when the framework version supports the index-file
        // suffix layout.
        if (!settings.frameworkVersion().hasComponentsIndexFileSuffix()) {
            return listOf(tagName)
        }

        val className = fqn.getClassNameFromFqn()

        return if (fqn.endsWith("\\$className\\$className")) {
            val shortedTag = NamespacedBladeComponentTag.create(
                getComponentName(fqn.removeSuffix("\\$className"), namespace), tagNamespace, ignoreBladeComponentTagPrefix
            ).getName(settings)

            // The shortened tag is listed before the full one.
            listOf(shortedTag, tagName)
        } else {
            listOf(tagName)
        }
    }

    override fun getBladeComponentTagNameFromViewPath(
        settings: LaravelIdeaSettings, viewPath: String, viewName: String?
    ): List<String> {
        // Components of this source are found through classes only, so a view path never maps to a
        // tag here.
        return emptyList()
    }

    override fun getBladeComponentClassByName(settings: LaravelIdeaSettings, name: String): PhpClass? {
        // With a tag namespace, only names written as "ns::..." belong to this source; any other
        // name returns null at once. The prefix is then removed, and removePrefix leaves the name
        // unchanged if the prefix is missing.
        val clearedName = (if (tagNamespace.isNotEmpty()) {
            if (!name.startsWith("$tagNamespace::")) {
                return null
            } else {
                name.removePrefix("$tagNamespace::")
            }
        } else {
            name
        }).removePrefix(prefix)

        val fqn = namespace + getBladeClassNameFromTag(clearedName).getNormalizedNamespaceWithoutFirstSlash()

        // If the direct class is not found, the code tries the class's own short name nested
        // inside it. For example, ...\Button becomes ...\Button\Button. The return null inside let
        // exits the whole method.
        return  settings.phpIndex.getClassByFQNFiltered(fqn) ?: let {
            if (!settings.frameworkVersion().hasComponentsIndexFileSuffix()) return null;

            settings.phpIndex.getClassByFQNFiltered("$fqn\\${fqn.getClassNameFromFqn()}");
        }
    }

    override fun getComponentViewPsiFile(settings: LaravelIdeaSettings, name: String): PsiFile? = null

    /**
     * Takes the part of the fqn after the namespace, drops empty segments, and converts each
     * segment with getBladeTagNameFromClass. It joins them with dots, so Forms\Input yields two
     * converted parts separated by one dot.
     */
    private fun getComponentName(fqn: String, classNamespacePrefix: String): String {
        return prefix + fqn.removePrefix(classNamespacePrefix)
            .split('\\').filter { it.isNotEmpty() }
            .joinToString(separator = ".") {
                getBladeTagNameFromClass(it)
            }
    }
}
