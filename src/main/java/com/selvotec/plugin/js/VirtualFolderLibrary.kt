/*
 * Exposes one virtual folder as a synthetic library whose only source root is that folder.
 */
package com.selvotec.plugin.js

import com.intellij.openapi.roots.SyntheticLibrary
import com.intellij.openapi.vfs.VirtualFile

internal class VirtualFolderLibrary(private val libFolder: VirtualFile) : SyntheticLibrary() {
    /**
     * Equality and hash both rest on the folder alone, so two instances for the same folder count
     * as one library.
     */
    override fun equals(other: Any?): Boolean =
        other is VirtualFolderLibrary && other.libFolder == libFolder

    override fun hashCode(): Int = libFolder.hashCode()

    override fun getSourceRoots(): Collection<VirtualFile> = listOf(libFolder)
}
