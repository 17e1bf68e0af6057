/*
 * Models one configured Inertia page folder: a project directory plus an optional page-name prefix
 * and suffix that are added to every name found inside it. getPages walks the folder to list page
 * names, and getPageNameByPath maps a file path to its name. getFilesByPage works the other way:
 * it strips the prefix and suffix and matches files by base name. The folder is resolved through
 * the owning package's settings on each call. The companion's persist flattens the package's
 * configuredDirectories into three collections, and load rebuilds directories from them.
 */
package com.selvotec.plugin.packages.inertia

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.selvotec.plugin.common.ui.ContainerUtils
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.Copyable
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.container.editors.valueEdit.ValueEditBuilder
import com.lorlalin.plugin_pack.container.editors.valueEdit.ValueEditContainerEditor
import com.lorlalin.plugin_pack.nullize
import com.lorlalin.plugin_pack.strings.addSuffix
import com.lorlalin.plugin_pack.strings.clearFileName
import com.lorlalin.plugin_pack.strings.getDirName

class InertiaPageDirectory(
    private val inertiaPackage: InertiaPackage,
    rawPath: String,
    private var prefix: String = "",
    private var suffix: String = ""
) : Copyable<InertiaPageDirectory> {
    /**
     * Kept with a trailing '/', so the startsWith check in getPageNameByPath does not match a
     * sibling folder whose name merely begins the same way.
     */
    var path = rawPath.addSuffix('/')
        private set

    fun cloneWithNewPath(newPath: String): InertiaPageDirectory {
        return InertiaPageDirectory(inertiaPackage, newPath, prefix, suffix)
    }

    fun purifyPageName(pageName: String): String {
        return pageName.removePrefix(prefix).removeSuffix(suffix)
    }

    /**
     * Gives one of three answers: false when this directory has neither a prefix nor a suffix,
     * true when the name carries both, and null when the name lacks one of them.
     */
    fun pageNameSuitsExact(pageName: String): Boolean? {
        if (prefix.isEmpty() && suffix.isEmpty()) return false

        if (pageName.startsWith(prefix) && pageName.endsWith(suffix)) return true

        return null;
    }

    /**
     * Returns an empty list when the folder does not resolve. Each file's path relative to the
     * folder loses the package's page suffix if one is set, or else its own extension, and is then
     * wrapped in the prefix and suffix; with prefix "Admin::", Auth/Login.vue becomes
     * "Admin::Auth/Login". When a page suffix is set, files without it are skipped.
     */
    fun getPages(): List<String> = getVirtualDirectory()?.let { baseDirectory ->
        val fileSuffix = inertiaPackage.pageFilesSuffix.nullize()
        val result = mutableListOf<String>()

        VfsUtil.visitChildrenRecursively(baseDirectory, object : VirtualFileVisitor<String>() {
            override fun visitFile(virtualFile: VirtualFile): Boolean {
                // Directories return true so the visitor descends into them, but they add no page
                // themselves.
                if (virtualFile.isDirectory) return true

                val path = VfsUtil.getRelativePath(virtualFile, baseDirectory) ?: return true

                if (fileSuffix != null) {
                    if (!path.endsWith(fileSuffix)) return true

                    result.add(prefix + path.removeSuffix(fileSuffix) + suffix)
                } else {
                    result.add(prefix + path.removeSuffix(".${virtualFile.extension}") + suffix)
                }

                return true
            }
        })

        result
    } ?: emptyList()

    /**
     * Yields null for paths outside this folder. The remainder loses the pages' fileSuffix and
     * goes through clearFileName before the prefix and suffix are added.
     */
    fun getPageNameByPath(pagePath: String): String? = if (pagePath.startsWith(path)) {
        prefix + pagePath.removePrefix(path).removeSuffix(inertiaPackage.pages.fileSuffix).clearFileName() + suffix
    } else {
        null
    }

    fun getFilesByPage(page: String): List<VirtualFile> {
        var clearedPage = page.clearFileName().removePrefix(prefix).removeSuffix(suffix);

        val baseDirectory = getVirtualDirectory() ?: return emptyList()

        val subPath = clearedPage.getDirName()
        // A missing subdirectory means the page has no files here.
        val pageDirectory = if (subPath.isNotEmpty()) {
            baseDirectory.findFileByRelativePath(subPath) ?: return emptyList()
        } else {
            baseDirectory
        }

        val pageFile = if (subPath.isNotEmpty()) {
            clearedPage.removePrefix(subPath).clearFileName()
        } else {
            clearedPage.clearFileName()
        }

        // Only direct children are compared, by name without extension, so files that differ only
        // in extension, such as Login.vue and Login.tsx, are all returned.
        return pageDirectory.children.filter { it.nameWithoutExtension == pageFile }
    }

    override fun createCopy() = InertiaPageDirectory(inertiaPackage, path, prefix, suffix)

    /**
     * Prints, for example, "resources/js/Pages/ (Admin::)"; when both are set, they are joined
     * with ", ".
     */
    override fun toString(): String {
        val additionalStrings = listOfNotNull(prefix.nullize(), suffix.nullize())

        return path + if (additionalStrings.isEmpty()) {
            ""
        } else {
            " (" + additionalStrings.joinToString() + ")"
        }
    }

    private fun getVirtualDirectory() = inertiaPackage.settings.getProjectFile(path)

    fun getContainerEditors(settings: LaravelIdeaSettings): List<ContainerEditor> {
        // If no directory editor can be created, nothing is returned, so the prefix and suffix
        // cannot be edited either.
        val editor: ValueEditContainerEditor<String> = ContainerUtils.createProjectDirectoryEditor(settings, this::path, this::path::set)
            ?: return emptyList()

        return listOf(
            editor,

            ValueEditBuilder.createText(
                "Page prefix",
                this::prefix,
                this::prefix::set,
            )
                .withToolTipText("Page name prefix. Usually empty. Might be useful for modular apps. 'Module::Page/Name' for example")
                .build(),

            ValueEditBuilder.createText(
                "Page suffix",
                this::suffix,
                this::suffix::set,
            )
                .withToolTipText("Page name suffix. Usually empty. Might be useful for modular apps. 'Page/Name::Module' for example")
                .build(),
        )
    }

    companion object {
        fun persist(inertiaPackage: InertiaPackage) {
            // The collections are replaced rather than appended to, so removed directories leave
            // no entries behind.
            inertiaPackage.directoryPaths = ArrayList()
            inertiaPackage.directoryPrefixes = LinkedHashMap()
            inertiaPackage.directorySuffixes = LinkedHashMap()

            inertiaPackage.configuredDirectories.forEach {
                inertiaPackage.directoryPaths.add(it.path)

                // Empty values are not stored, and load reads a missing key as empty. Entries are
                // keyed by path, so directories with the same path share one prefix and one
                // suffix.
                if (it.prefix.isNotEmpty()) inertiaPackage.directoryPrefixes[it.path] = it.prefix
                if (it.suffix.isNotEmpty()) inertiaPackage.directorySuffixes[it.path] = it.suffix
            }
        }

        fun load(inertiaPackage: InertiaPackage): MutableList<InertiaPageDirectory> {
            return inertiaPackage.directoryPaths
                .map { path ->
                    InertiaPageDirectory(
                        inertiaPackage,
                        path.addSuffix('/'),
                        inertiaPackage.directoryPrefixes[path] ?: "",
                        inertiaPackage.directorySuffixes[path] ?: ""
                    )
                }.toMutableList()
        }
    }
}
