/*
 * Maps Blade template files under configured component directories to custom tag names, and
 * answers every component lookup from that mapping. The mapping is rebuilt on each access from the
 * settings path list. Each directory entry is resolved to a project file. Then either its direct
 * child files or, when recursive scanning is on, every ".blade.php" file beneath it is paired with
 * a tag name. Tag checks, completion, source lookup and parameter lookup all search that list by
 * tag, and the first match wins when tags repeat.
 */
package com.selvotec.plugin.blade.bladeX

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.xml.XmlTag
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.components.parameters.BladeViewParameters
import com.selvotec.plugin.blade.components.sources.BladeTagCompletionContext
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.blade.components.tags.BladeXComponentTag
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.directorySplit
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase

class BladeXComponentManager(settings: LaravelIdeaSettings, private val bladeXSettings: BladeXSettings) :
    BladeComponentManager(settings) {
    /**
     * Each call rebuilds the component list and scans it linearly, so it walks the component
     * directories every time.
     */
    override fun isBladeComponentTagName(name: String) = bladeXComponents.any { (tag, _) -> tag == name }

    override fun getBladeComponentSources(name: String, tag: XmlTag?): List<PsiElement> =
        listOfNotNull(getBladeXComponentPsiFileByName(name))

    override fun getBladeComponentTags(context: BladeTagCompletionContext): List<BladeComponentTag> =
        bladeXComponents.map { (name, _) -> BladeXComponentTag(name) }

    override fun getBladeComponentParameters(name: String): BladeComponentParameters? =
        getBladeXComponentPsiFileByName(name)?.let { BladeViewParameters(it) }

    /**
     * Returns at most one tag name. The raw string prefix test against the trimmed directory
     * entries returns early, before any directory scan, for views outside all of them.
     */
    override fun getTagNamesForViewFile(viewPath: String, viewName: String?): List<String> {
        if (componentPaths().none { viewPath.startsWith(it) }) {
            return emptyList()
        }

        // Compares the resolved file with each paired file, so a path that does not resolve
        // matches nothing and gives an empty list.
        return bladeXComponents.firstOrNull { (_, file) -> file == settings.getProjectFile(viewPath) }
            ?.let { listOf(it.first) }
            .orEmpty()
    }

    /**
     * Returns null when no tag equals the name or when PsiManager yields no PSI file for the
     * matched file.
     */
    private fun getBladeXComponentPsiFileByName(name: String): PsiFile? {
        val bladeXPsiManager = PsiManager.getInstance(settings.project)

        return bladeXComponents.firstOrNull { (tag, _) -> tag == name }
            ?.let { (_, file) -> bladeXPsiManager.findFile(file) }
    }

    /**
     * A getter with no backing field, so nothing is cached. Directory entries that do not resolve
     * to a project file are dropped by mapNotNull.
     */
    private val bladeXComponents: List<Pair<String, VirtualFile>>
        get() = componentPaths()
            .mapNotNull { settings.getProjectFile(it) }
            .flatMap {
                if (bladeXSettings.scanRecursively) {
                    getRecursiveComponentNames(it)
                } else {
                    // Takes every direct child file whatever its extension. The suffix is removed
                    // only from names that end in ".blade.php", and other names keep their
                    // extension in the tag.
                    it.children.filter { component -> !component.isDirectory }
                        .map { component ->
                            getBladeXTagName(component.name.removeSuffix(".blade.php")) to component
                        }
                }
            }

    /**
     * Trims whitespace and slashes at both ends of each entry, so " /resources/views/components/ "
     * becomes "resources/views/components". This form is used both as a relative project path and
     * as the view path prefix.
     */
    private fun componentPaths() =
        bladeXSettings.componentsPath.directorySplit().map { it.trim { c -> c.isWhitespace() || c == '/' || c == '\\' } }

    private fun getRecursiveComponentNames(directory: VirtualFile): List<Pair<String, VirtualFile>> {
        val result = ArrayList<Pair<String, VirtualFile>>()
        VfsUtil.visitChildrenRecursively(
            directory,
            object : VirtualFileVisitor<Unit>() {
                // Returning true keeps the walk going into subdirectories. The tag uses only the
                // file name, so same-named files in different folders give duplicate tags, and
                // lookups take the first one.
                override fun visitFile(file: VirtualFile): Boolean {
                    if (!file.name.endsWith(".blade.php")) {
                        return true
                    }

                    result.add(getBladeXTagName(file.name.removeSuffix(".blade.php")) to file)
                    return true
                }
            }
        )

        return result
    }

    /**
     * Underscores become hyphens after the case conversion. For example, prefix "ui" and a
     * converted name "user_card" give "ui-user-card".
     */
    private fun getBladeXTagName(name: String) =
        tagPrefix + name.fromCamelToSnakeCase().replace('_', '-')

    /**
     * An empty prefix adds nothing, so tags never start with a stray hyphen.
     */
    private val tagPrefix: String get() = if (bladeXSettings.prefix.isNotEmpty()) "${bladeXSettings.prefix}-" else ""
}
