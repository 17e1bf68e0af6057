/*
 * Lists the files under a directory for path completion. getFileNames turns them into paths
 * relative to that directory and drops any file for which VfsUtil gives no relative path.
 */
package com.selvotec.plugin.files.path

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

interface FileTraverser {
    fun getFiles(directory: VirtualFile, settings: LaravelIdeaSettings): List<VirtualFile>

    fun getFileNames(directory: VirtualFile, settings: LaravelIdeaSettings): List<String>
            = this.getFiles(directory, settings).mapNotNull { VfsUtil.getRelativePath(it, directory) }
}
