/*
 * Walks every directory below root and returns each one's path relative to root, with separators
 * replaced by delimiter and a trailing delimiter added, in visit order and without duplicates. For
 * example, root/Http/Controllers with a backslash delimiter gives "Http\" and "Http\Controllers\".
 */
@file:JvmName("DirectoryBasedCompletionProviderKt")

package com.selvotec.plugin.generation.ui.completion

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor

fun collectSubdirectoryPaths(root: VirtualFile, delimiter: Char): List<String> {
    val suggestions = linkedSetOf<String>()
    VfsUtil.visitChildrenRecursively(root, object : VirtualFileVisitor<Any>() {
        override fun visitFile(file: VirtualFile): Boolean {
            // Returning true keeps the walk descending, while plain files and the root itself add
            // nothing.
            if (!file.isDirectory || file == root) return true

            // trimStart drops the separator that is left after cutting off the root path.
            val relativePath = file.path.removePrefix(root.path).trimStart('/', '\\')
            if (relativePath.isNotEmpty()) {
                suggestions.add(relativePath.replace('/', delimiter).replace('\\', delimiter) + delimiter)
            }
            return true
        }
    })
    return suggestions.toList()
}
