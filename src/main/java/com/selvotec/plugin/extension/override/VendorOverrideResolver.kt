package com.selvotec.plugin.extension.override

import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.translation.fetching.PhpTranslationDirectory

/**
 * Resolves whether a file under `vendor/` can be overridden, and where the override lives:
 * package views (`{defaultViewsPath}/vendor/{namespace}`) and package translations
 * (`{defaultPath}/vendor/{namespace}`).
 *
 * Views → override keyed by namespace:
 * - Package views: `{viewRoot}/{path}` → `{defaultViewsPath}/vendor/{namespace}/{path}`
 * - Framework mail views: `{mailViewsBaseDir}/{path}` → `{defaultViewsPath}/vendor/mail/{path}`
 *
 * Translations → override keyed by namespace:
 * `{translationDir}/{path}` → `{defaultPath}/vendor/{namespace}/{path}`
 */
class VendorOverrideResolver(private val settings: LaravelIdeaSettings) {

    /** Resolve a file to its override target, or null if it can't be overridden. */
    fun resolve(file: VirtualFile): VendorOverrideTarget? {
        // Directories never resolve here; resolveDirectory walks them file by file instead.
        if (file.isDirectory) return null
        val path = settings.getInProjectPath(file) ?: return null
        // This is a plain string prefix test on the project-relative path, not a check by path
        // segment.
        if (!path.startsWith(settings.vendorPathDir)) return null

        // Views are tried first, so a file matching both a view root and a translation directory
        // resolves as a view.
        return resolveView(file, path) ?: resolveTranslation(file, path)
    }

    /**
     * Resolve every overridable file anywhere under [directory] (recursive).
     */
    fun resolveDirectory(directory: VirtualFile): List<VendorOverrideTarget> {
        if (!directory.isDirectory) return emptyList()
        return filesUnder(directory).mapNotNull { resolve(it) }
    }

    /**
     * The override type a directory falls under, or null if it isn't a vendor view/translation
     * directory.
     */
    fun directoryOverrideType(directory: VirtualFile): VendorOverrideType? {
        if (!directory.isDirectory) return null
        val path = settings.getInProjectPath(directory) ?: return null
        if (!path.startsWith(settings.vendorPathDir)) return null

        // View directories: a namespace root, a subdirectory of one, or a directory containing one.
        if (viewRootPaths().any { isRelated(path, it) }) return VendorOverrideType.VIEW
        // Checked after views, so a directory overlapping both kinds of root reports VIEW.
        if (translationDirPaths().any { isRelated(path, it) }) return VendorOverrideType.TRANSLATION
        return null
    }

    private fun resolveView(file: VirtualFile, path: String): VendorOverrideTarget? {
        // With default views off, no file resolves as a view and resolve falls through to
        // translations.
        if (!settings.views.useDefaultViews) return null

        // Framework mail views live outside a namespace root, so they override into the
        // shared vendor/mail/ namespace.
        resolveFrameworkMailView(file, path)?.let { return it }

        val viewsInfo = settings.moduleSystem.projectViews.projectViewsInfo
        if (!viewsInfo.isViewFileName(path)) return null

        // Package views override under the package's namespace; the deepest matching root wins.
        val root = viewsInfo.viewRoots
            .filter { it.namespace.isNotEmpty() && it.isInVendor(settings) && path.startsWith("${it.path}/") }
            .maxByOrNull { it.path.length }
            ?: return null

        // Example: root "vendor/acme/pkg/resources/views" with namespace "acme" maps
        // ".../views/emails/welcome.blade.php" to
        // "{defaultViewsPath}/vendor/acme/emails/welcome.blade.php".
        val relative = path.removePrefix("${root.path}/")
        val overridePath = "${settings.views.defaultViewsPath}/vendor/${root.namespace}/$relative"

        return buildTarget(file, VendorOverrideType.VIEW, overridePath)
    }

    /**
     * Resolve a file under the framework mail views base directory to its shared `vendor/mail/` override.
     */
    private fun resolveFrameworkMailView(file: VirtualFile, path: String): VendorOverrideTarget? {
        // Only Blade templates and CSS files under the mail base qualify; other extensions fall
        // through to namespaced view roots.
        if (!path.endsWith(".blade.php") && !path.endsWith(".css")) return null
        val base = settings.moduleSystem.projectViews.mailViewsBaseDir ?: return null
        // The trailing slash keeps a sibling such as "{base}2" from matching.
        if (!path.startsWith("$base/")) return null

        val relative = path.removePrefix("$base/")
        val overridePath = "${settings.views.defaultViewsPath}/vendor/mail/$relative"
        return buildTarget(file, VendorOverrideType.VIEW, overridePath)
    }

    private fun resolveTranslation(file: VirtualFile, path: String): VendorOverrideTarget? {
        if (!path.endsWith(".php")) return null
        val directory = settings.translationsFetch.findDirectoryForFile(path) ?: return null
        if (directory !is PhpTranslationDirectory) return null
        // Without a namespace there is no vendor/{namespace} folder to override into.
        if (directory.namespace.isEmpty()) return null
        if (!directory.path.startsWith(settings.vendorPathDir)) return null

        val relative = path.removePrefix("${directory.path}/")
        val overridePath = "${settings.translation.defaultPath}/vendor/${directory.namespace}/$relative"

        return buildTarget(file, VendorOverrideType.TRANSLATION, overridePath)
    }

    private fun buildTarget(file: VirtualFile, type: VendorOverrideType, overridePath: String) =
        VendorOverrideTarget(
            sourceFile = file,
            type = type,
            overridePath = overridePath,
            existingOverride = settings.getProjectFile(overridePath)
        )

    private fun viewRootPaths(): List<String> {
        if (!settings.views.useDefaultViews) return emptyList()
        val projectViews = settings.moduleSystem.projectViews
        val roots = projectViews.projectViewsInfo.viewRoots
            .filter { it.namespace.isNotEmpty() && it.isInVendor(settings) }
            .map { it.path }
        // Add the framework mail views so directories around them resolve as view directories.
        return roots + listOfNotNull(projectViews.mailViewsBaseDir)
    }

    private fun translationDirPaths(): List<String> = settings.translationsFetch.getVendorPhpDirectoryPaths()

    /**
     * Whether one path is an ancestor of the other, or equal — i.e. the two overlap. A directory
     * resolves when it lies within (a subdirectory of) an override root, or when an override root
     * lies within the directory.
     */
    private fun isRelated(directory: String, root: String): Boolean =
        directory == root || directory.startsWith("$root/") || root.startsWith("$directory/")

    /** All non-directory files anywhere under [directory]. */
    private fun filesUnder(directory: VirtualFile): List<VirtualFile> {
        val files = mutableListOf<VirtualFile>()
        // A null filter visits every child, and returning true keeps the walk going to the end.
        VfsUtilCore.iterateChildrenRecursively(directory, null) { file ->
            if (!file.isDirectory) files.add(file)
            true
        }
        return files
    }
}
