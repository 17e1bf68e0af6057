/*
 * Holds view roots, view file suffixes and a delimiter, and maps between view names and file
 * paths. Instances merge with plus, list every view under each root by walking the file tree, and
 * turn one path back into a view name. Every lookup needs a suffix match, so an empty suffix set
 * finds no views.
 */
package com.selvotec.plugin.extension.settings.modules.views.models

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.addIfNotEmpty
import com.lorlalin.plugin_pack.strings.getAllAfter
import com.lorlalin.plugin_pack.strings.getDelimitedByFirst

class ProjectViewInfo(
        public val viewRoots: LinkedHashSet<ProjectViewRoot>,
        val suffixes: Set<String>,
        val viewDelimiter: String = "."
) {

    companion object {
        val bladeInfo = ProjectViewInfo(suffixes = setOf(".blade.php"))
        val EMPTY = ProjectViewInfo()
    }

    constructor(viewRoots: List<ProjectViewRoot> = emptyList(), suffixes: Set<String> = emptySet(), viewDelimiter: String = ".")
            : this(LinkedHashSet(viewRoots), suffixes, viewDelimiter)

    /**
     * Roots whose path already exists here are dropped, keeping this side's namespace. Suffixes
     * are united, and a non-default delimiter from the other side wins. If the other side has no
     * roots and no suffixes, this is returned unchanged, even when its delimiter differs.
     */
    operator fun plus(another: ProjectViewInfo): ProjectViewInfo {
        if (another.viewRoots.isEmpty() && another.suffixes.isEmpty()) return this
        val ownPaths = this.viewRoots.map {it.path}
        val newRoots = another.viewRoots.filter {it.path !in ownPaths}
        return ProjectViewInfo(
                LinkedHashSet(this.viewRoots + newRoots),
                this.suffixes + another.suffixes,
                if (another.viewDelimiter != ".") another.viewDelimiter else this.viewDelimiter
        )
    }

    /**
     * Roots that settings can't resolve to a file contribute nothing; names come out as
     * namespace::name or the bare name.
     */
    fun getAllViews(settings: LaravelIdeaSettings): List<String> {
        return viewRoots.flatMap {
            val file = settings.getProjectFile(it.path)
            if (file != null) getAllDirectoryViews(it.namespace, file) else emptyList()
        }.map { it.toString() }
    }

    fun getViewName(path: String): String? {
        if (!isViewFileName(path)) return null
        // The first root in insertion order whose directory holds the path wins.
        val viewRoot = viewRoots.find { path.startsWith(it.path + "/") }
        if (viewRoot != null) {
            // Example: root res/views and path res/views/admin/users.blade.php give admin.users.
            val viewName = removeViewFileSuffix(path.removePrefix(viewRoot.path + "/")).replace("/", viewDelimiter)
            // vendor
            if (viewRoot.namespace.isEmpty() && viewName.startsWith("vendor.")) {
                val pair = viewName.removePrefix("vendor.").getDelimitedByFirst('.')
                if (pair != null) {
                    return "${pair.first}::${pair.second}"
                }
            }
            return viewRoot.namespace.addIfNotEmpty("::") + viewName
        }
        return null
    }

    fun isViewFileName(fileName: String): Boolean {
        return suffixes.any {fileName.endsWith(it)}
    }

    /**
     * Only the first suffix that matches, in the set's iteration order, is stripped.
     */
    fun removeViewFileSuffix(fileName: String): String {
        suffixes.forEach {
            if (fileName.endsWith(it)) {
                return fileName.substring(0, fileName.length - it.length)
            }
        }
        return fileName
    }

    fun getPossibleViewFilePaths(basePath: String): List<String> {
        return suffixes.map {basePath + it}
    }

    fun normalizeViewName(s: String): ViewFile {
        val viewName = removeViewFileSuffix(s).replace("/", viewDelimiter)
        // Example: vendor/mail/html/button.blade.php becomes vendor.mail.html.button; the next dot
        // from 7 is at 11, giving ViewFile(html.button, mail).
        if (!viewName.startsWith("vendor${viewDelimiter}")) return ViewFile(viewName)
        // 7 skips "vendor" and the delimiter after it
        val index = viewName.indexOf(viewDelimiter, 7)
        // A name like vendor.mail, with no later delimiter, stays whole with no namespace.
        if (index == -1) return ViewFile(viewName)
        return ViewFile(viewName.substring(index + 1), viewName.substring(7, index))
    }

    fun getAllDirectoryViews(
            prefix: String,
            directory: VirtualFile,
            convertIndexFiles: Boolean = false,
            convertBladeIndexFiles: Boolean = false
    ): List<ViewFile> {
        val result = ArrayList<ViewFile>()
        val pathToCut = directory.path + "/"
        VfsUtil.visitChildrenRecursively(directory, object : VirtualFileVisitor<String>() {
            override fun visitFile(virtualFile: VirtualFile): Boolean {
                // Returning true keeps the walk descending, so directories and non-view files are
                // skipped without stopping it.
                if (virtualFile.isDirectory) return true
                val path = virtualFile.path
                if (!isViewFileName(path)) return true
                // With a prefix the name is namespaced by it directly, and vendor paths are not
                // split.
                val viewLink = if (prefix.isNotEmpty())
                    ViewFile(removeViewFileSuffix(path.removePrefix(pathToCut)).replace("/", viewDelimiter), prefix)
                else
                    normalizeViewName(path.removePrefix(pathToCut))
                result.add(viewLink)

                if (convertIndexFiles && viewLink.name.endsWith(".index")) {
                    // push second link to index file
                    result.add(viewLink.cloneWithNewName(viewLink.name.removeSuffix(".index")))
                } else if (convertBladeIndexFiles) {
                    val lastName = viewLink.name.getAllAfter('.')
                    // The leading dot lets a name that is exactly lastName.lastName match; with
                    // lastName alert, components.alert.alert also yields components.alert.
                    if (".${viewLink.name}".endsWith(".${lastName}.${lastName}")) {
                        result.add(viewLink.cloneWithNewName(viewLink.name.removeSuffix(".${lastName}")))
                    }
                }

                return true
            }
        })
        return result
    }

}
