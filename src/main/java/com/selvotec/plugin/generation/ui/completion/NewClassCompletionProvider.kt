/*
 * Completes a new class name field with two kinds of suggestions: the typed name finished with the
 * expected class suffix, and subdirectory paths under a base directory. setBaseDirectory scans the
 * directory tree once and caches the paths. It must therefore run before completion for paths to
 * appear, and again whenever the directory changes. With a null delimiter no paths are collected
 * and only the suffix suggestion can be offered.
 */
package com.selvotec.plugin.generation.ui.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.lorlalin.plugin_pack.linkedListOf

class NewClassCompletionProvider(private val classNameSuffix: String, private val delimiter: String? = "\\") : DirectoryBasedCompletionProvider() {

    private var directoryCompletions = linkedListOf<LookupElement>()

    override fun setBaseDirectory(directory: VirtualFile?) {
        // Cleared first, so a null or new directory never keeps paths from an earlier directory.
        directoryCompletions = linkedListOf()

        if (directory == null) {
            return
        }

        if (delimiter != null) {
            VfsUtil.visitChildrenRecursively(directory, object : VirtualFileVisitor<Any>() {
                override fun visitFile(file: VirtualFile): Boolean {
                    if (!file.isDirectory) return true
                    // replace removes the root path wherever it occurs in the path, not only at
                    // its start.
                    val relativePath = file.path.replace(directory.path, "").trimStart('\\', '/')

                    // The root itself yields an empty path and is skipped.
                    if (relativePath == "") {
                        return true
                    }

                    directoryCompletions.add(
                        LookupElementBuilder.create(relativePath.replace("/", delimiter).replace("\\", delimiter) + delimiter),
                    )

                    return true
                }
            })
        }
    }

    override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
        if (classNameSuffix.isNotEmpty()) {
            // Finds the last occurrence of the suffix's first character. For example, suffix
            // "Controller" and text "UserCont" give index 4, and text "User" gives -1, so nothing
            // is suggested.
            val index = text.indexOfLast { it == classNameSuffix[0] }

            // The match is used only when it lies at or before the caret offset.
            if (index != -1 && index <= offset) {
                val possibleSuffix = text.substring(index)
                // The tail from the match must be a start of the suffix. "Cont" is, so "User" +
                // "Controller" gives "UserController"; a tail such as "Cx" offers nothing.
                if (classNameSuffix.startsWith(possibleSuffix)) {
                    val classNamePrefix = text.substring(0, index)
                    result.addElement(LookupElementBuilder.create(classNamePrefix + classNameSuffix))
                }
            }
        }
        // The cached paths are added on every call, whatever was typed.
        result.addAllElements(directoryCompletions)
    }
}
