/*
 * Resolves Blade component tags that start with "flux:" against three fixed view folders: the
 * project's resources/views/flux and the Flux stub folders of the two vendor packages. A tag such
 * as flux:button.group maps to a view file under each root, and the reverse mapping turns a view
 * path back into a tag. Completion lists every view found under the roots. Parameter lookup reads
 * the first source file that resolves.
 */
package com.selvotec.plugin.packages.flux

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.xml.XmlTag
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.components.parameters.BladeViewParameters
import com.selvotec.plugin.blade.components.parameters.KebabCaseViewParametersDecorator
import com.selvotec.plugin.blade.components.sources.BladeTagCompletionContext
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.blade.components.tags.SingleColonNamespacedBladeComponentTag
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.blade.BladeComponentRoot

class FluxComponentManager(settings: LaravelIdeaSettings) : BladeComponentManager(settings) {
    private val tagPrefix = "flux:"

    override fun isBladeComponentTagName(name: String): Boolean {
        return name.startsWith(tagPrefix)
    }

    override fun getBladeComponentSources(name: String, tag: XmlTag?): List<PsiElement> {
        if (!name.startsWith(tagPrefix)) return emptyList()
        val clearedName = name.removePrefix(tagPrefix)

        // For each root, the plain file is tried before an index.blade.php in a folder of the same
        // name. For example, flux:button.group checks <root>/button/group.blade.php first, then
        // <root>/button/group/index.blade.php. Roots with neither file are dropped, so the result
        // holds up to three files, in root order.
        val projectFiles = getRoots().mapNotNull { root ->
            settings.getProjectFile(root.path + "/" + clearedName.replace('.', '/')  + ".blade.php")
                ?: settings.getProjectFile(root.path + "/" + clearedName.replace('.', '/')  + "/index.blade.php")
        }
        // Files the PSI manager cannot load are skipped rather than failing the lookup.
        return projectFiles.mapNotNull {
            PsiManager.getInstance(settings.project).findFile(it)
        }
    }

    override fun getTagNamesForViewFile(viewPath: String, viewName: String?): List<String> {
        // Only the first root whose path prefixes viewPath is used. The added slash stops a
        // sibling folder sharing the prefix from matching. For example,
        // resources/views/flux/button/group.blade.php becomes flux:button.group. viewName is
        // ignored.
        return getRoots().firstOrNull { root ->
            viewPath.startsWith(root.path + "/")
        }?.let {
            listOf(tagPrefix + viewPath.removePrefix(it.path + "/").removeSuffix(".blade.php").replace('/', '.'))
        } ?: emptyList()
    }

    override fun getBladeComponentTags(context: BladeTagCompletionContext): List<BladeComponentTag> {
        return getRoots().flatMap {
            it.getAllViews(settings)
        }.map {
            SingleColonNamespacedBladeComponentTag("flux:" + it.name)
        }
    }

    override fun getBladeComponentParameters(name: String): BladeComponentParameters? {
        if (!isBladeComponentTagName(name)) return null

        // Only the first resolved source supplies parameters. Roots are searched in getRoots
        // order, so a project copy in resources/views/flux wins over the vendor stubs.
        val file = getBladeComponentSources(name, null).firstOrNull() as? PsiFile ?: return null

        return KebabCaseViewParametersDecorator(BladeViewParameters(file))
    }

    /**
     * The project folder is listed first, which gives it priority in every lookup. vendorPathDir
     * is joined without a separator, so it must already end with one.
     */
    private fun getRoots(): List<BladeComponentRoot> {
        return listOf(
            BladeComponentRoot("resources/views/flux", ""),
            BladeComponentRoot(settings.vendorPathDir + "livewire/flux/stubs/resources/views/flux", ""),
            BladeComponentRoot(settings.vendorPathDir + "livewire/flux-pro/stubs/resources/views/flux", "")
        )
    }
}
