/*
 * Walks a directory tree, skipping the root and limited to depth 10, and reports each file whose
 * name ends with a suffix. Each file is named by its path relative to the directory, joined with
 * the separator, with the suffix removed and a prefix added. getFileStrings keeps only these
 * names. getFiles pairs each name with its file. Both return a list in visit order.
 */
package com.selvotec.plugin.common.virtualFiles

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.lorlalin.plugin_pack.nullize

class FilteringRecursiveFileVisitor private constructor(private val directory: VirtualFile, private val filteringSuffix: String, private val separator: Char, private val prefix: String, private val process: (String, VirtualFile) -> Unit) : VirtualFileVisitor<Unit>(SKIP_ROOT, limit(10)) {
    override fun visitFile(file: VirtualFile): Boolean {
        if (file.isDirectory) {
            // Returning true keeps the walk going into subdirectories and past skipped files.
            return true
        }

        if (!file.name.endsWith(filteringSuffix)) {
            return true
        }

        // With directory "views", file "views/admin/index.blade.php", suffix ".blade.php" and
        // separator '.', the name becomes "admin.index"; a null result from nullize skips the
        // file.
        val thisName = VfsUtil.getRelativePath(file, directory, separator).nullize() ?: return true
        process(prefix + thisName.removeSuffix(filteringSuffix), file)
        return true
    }


    companion object {
        /**
         * Unlike getFiles, the separator has no default here.
         */
        fun getFileStrings(directory: VirtualFile, filteringSuffix: String, separator: Char, prefix: String = "") =
            mutableListOf<String>().apply {
                VfsUtil.visitChildrenRecursively(directory, FilteringRecursiveFileVisitor(
                    directory, filteringSuffix, separator, prefix
                ) { fileString, _ ->
                    this.add(fileString)
                })
            }


        fun getFiles(directory: VirtualFile, filteringSuffix: String, separator: Char = '/', prefix: String = "") =
            mutableListOf<Pair<String, VirtualFile>>().apply {
                VfsUtil.visitChildrenRecursively(directory, FilteringRecursiveFileVisitor(
                    directory, filteringSuffix, separator, prefix
                ) { fileString, file ->
                    this.add(Pair(fileString, file))
                })
            }
    }
}
