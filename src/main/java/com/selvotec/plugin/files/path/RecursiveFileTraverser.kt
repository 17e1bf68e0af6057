/*
 * Collects every non-directory file under a directory at any depth, leaving out the directory
 * itself. The class is used through its single shared INSTANCE.
 */
package com.selvotec.plugin.files.path

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class RecursiveFileTraverser private constructor(): FileTraverser {

    override fun getFiles(directory: VirtualFile, settings: LaravelIdeaSettings) = mutableListOf<VirtualFile>().apply {
        // SKIP_ROOT keeps the starting directory out of the visit.
        VfsUtil.visitChildrenRecursively(directory, object : VirtualFileVisitor<Unit>(SKIP_ROOT) {
            override fun visitFile(file: VirtualFile): Boolean {
                if (!file.isDirectory) add(file)
                // Returning true makes the visit descend into every sub-directory.
                return true
            }
        })
    }

    companion object {
        val INSTANCE = RecursiveFileTraverser()
    }
}
