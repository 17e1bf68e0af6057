/*
 * Treats every Blade view under a directory as a component, optionally under a "namespace::"
 * prefix. Listing walks the directory, and reverse lookup takes a single path; both turn relative
 * paths into dotted names by the same rules. Forward lookup goes the other way, building a fixed
 * list of candidate file paths from a dotted name and keeping those that exist. ⚡ markers in file
 * or folder names are ignored when deriving names and tried both with and without when resolving
 * them.
 */
package com.selvotec.plugin.blade.livewire.models

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.psi.PsiElement
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.clearFileName
import com.lorlalin.plugin_pack.strings.getAllAfter

class LivewireViewPathRoot(
    private val settings: LaravelIdeaSettings,
    val namespace: String,
    path: String
) : LivewireComponentRoot {
    val viewPath: String = path.clearFileName()
    /**
     * Kept in step with the prefix built at the end of getComponentNameFromViewFile, so listed
     * names and reverse-resolved names look the same.
     */
    private val namespacePrefix = if (namespace.isEmpty()) "" else "$namespace::"

    override fun getAllComponents(): List<String> {
        val viewDirectory = settings.getProjectFile(viewPath) ?: return emptyList()

        return getAllDirectoryComponents(viewDirectory).map { namespacePrefix + it }
    }

    override fun getComponentSources(namespace: String, name: String): List<PsiElement> {
        if (namespace != this.namespace) return emptyList()

        val lastName = name.getAllAfter('.')
        val emojiName = if (name.contains('.')) {
            // With lastName as users, admin.users becomes admin.⚡users; only the final segment
            // gets the marker.
            name.replaceAfterLast('.', "\u26A1" + lastName, "\u26A1" + lastName)
        } else {
            "\u26A1$name"
        }
        // Dots become folders, so admin.users is looked up as admin/users plus each suffix below.
        val path = name.replace('.', '/')
        val emojiPath = emojiName.replace('.', '/')

        // Candidate view files, with and without the \u26A1 prefix
        return listOf(
            path + ".blade.php",
            emojiPath + ".blade.php",
            path + "/$lastName.blade.php",
            path + "/$lastName.php",
            emojiPath + "/$lastName.blade.php",
            emojiPath + "/$lastName.php",
            path + "/index.blade.php",
            emojiPath + "/index.blade.php",
            path + "/\u26A1index.blade.php",
            emojiPath + "/\u26A1index.blade.php",
        )
            .mapNotNull { settings.getProjectPsiFile("$viewPath/$it") }
    }

    private fun getAllDirectoryComponents(directory: VirtualFile): List<String> {
        val result = mutableListOf<String>()
        // Trailing slash so removePrefix leaves a relative path without a leading separator.
        val pathToCut = directory.path + '/'

        VfsUtil.visitChildrenRecursively(directory, object : VirtualFileVisitor<String>() {
            override fun visitFile(virtualFile: VirtualFile): Boolean {
                // Returning true keeps the visitor descending into subfolders.
                if (virtualFile.isDirectory) return true

                val path = virtualFile.path
                if (!path.endsWith(".blade.php")) return true

                // For example admin/⚡users/users.blade.php becomes admin.users.users.
                val viewFile = path.removePrefix(pathToCut).removeSuffix(".blade.php").replace('/', '.').replace("\u26A1", "")
                val lastName = viewFile.getAllAfter('.')

                // admin/users/index.blade.php is listed as admin.users. A file and a same-named
                // folder can both produce one name, so the list may hold duplicates.
                if (lastName == "index") {
                    result.add(viewFile.removeSuffix(".index"))
                } else if (("." + viewFile).endsWith(".$lastName.$lastName")) {
                    result.add(viewFile.removeSuffix(".$lastName"))
                } else {
                    result.add(viewFile)
                }

                return true
            }
        })

        return result
    }

    override fun getComponentNameFromFqn(fqn: String) = null

    override fun getComponentNameFromViewFile(viewPath: String): String? {
        // The slash keeps a sibling folder whose name merely starts with viewPath from matching.
        if (!viewPath.startsWith("${this.viewPath}/")) return null

        val relativePath = viewPath.removePrefix(this.viewPath).removePrefix("/")
        if (!relativePath.endsWith(".blade.php")) return null

        val viewFile = relativePath
            .removeSuffix(".blade.php")
            .replace('/', '.')
            .replace("\u26A1", "")

        val lastName = viewFile.getAllAfter('.')
        val componentName = when {
            lastName == "index" -> viewFile.removeSuffix(".index")
            ("." + viewFile).endsWith(".$lastName.$lastName") -> viewFile.removeSuffix(".$lastName")
            else -> viewFile
        }

        return if (namespace.isEmpty()) componentName else "$namespace::$componentName"
    }
}
