/*
 * Non-recursive FileTraverser that returns only the direct non-directory children of the directory
 * and ignores settings. It is used through the shared INSTANCE.
 */
package com.selvotec.plugin.files.path

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class PlainFileTraverser private constructor(): FileTraverser {

    override fun getFiles(directory: VirtualFile, settings: LaravelIdeaSettings)
        = directory.children.filter { !it.isDirectory }

    companion object {
        val INSTANCE = PlainFileTraverser()
    }
}
