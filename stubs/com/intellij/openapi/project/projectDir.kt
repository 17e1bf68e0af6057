// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
@file:JvmName("ProjectUtilKt")
package com.intellij.openapi.project

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

/** The project's base directory, as a file of the local file system. */
fun Project.guessProjectDir(): VirtualFile? = basePath?.let { LocalFileSystem.getInstance()?.findFileByPath(it) }
