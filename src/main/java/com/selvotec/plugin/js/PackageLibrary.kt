/*
 * Turns a folder bundled with the plugin into a synthetic library for a package feature. The path
 * is looked up as a resource through the class loader of the given PackageSupport class and mapped
 * to a virtual file, and getLibraryIfEnabled does this only when that class's project service
 * reports enabled.
 */
package com.selvotec.plugin.js

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.selvotec.plugin.packages.models.PackageSupport

internal class PackageLibrary<T : PackageSupport>(private val classObject: Class<T>, private val path: String) {
    /**
     * Yields null when the resource is absent or its URL maps to no virtual file.
     */
    fun getLibrary(): VirtualFolderLibrary? =
        classObject.classLoader.getResource(path)
            .let { fileUrl ->
                VfsUtil.findFileByURL(fileUrl ?: return null)
                    ?.let { VirtualFolderLibrary(it) }
            }

    fun getLibraryIfEnabled(project: Project): VirtualFolderLibrary? =
        project.getService(classObject)
            ?.let { if (it.enabled()) getLibrary() else null }
}
