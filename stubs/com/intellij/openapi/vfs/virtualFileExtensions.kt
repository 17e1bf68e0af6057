// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
@file:JvmName("VirtualFileUtilKt")
package com.intellij.openapi.vfs

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile
import java.io.IOException

val VirtualFile.isFile: Boolean
    get() = isValid && !isDirectory

fun VirtualFile.findFile(relativePath: String): VirtualFile? = VirtualFileUtil.findFile(this, relativePath)

fun VirtualFile.findDirectory(relativePath: String): VirtualFile? = VirtualFileUtil.findDirectory(this, relativePath)

fun VirtualFile.findPsiFile(project: Project): PsiFile? = VirtualFileUtil.findPsiFile(this, project)

/** Computes a value from the file's text, kept on the file until its time stamp changes. */
fun <T> VirtualFile.getCachedValue(key: Key<VirtualFileCachedValue<T>>, provider: (VirtualFile, CharSequence?) -> T): T {
    val stamp = timeStamp
    getUserData(key)?.let { if (it.timeStamp == stamp) return it.value }
    val contents = if (isDirectory) null else try { String(contentsToByteArray(), charset) } catch (e: IOException) { null }
    val value = provider(this, contents)
    putUserData(key, VirtualFileCachedValue(stamp, value))
    return value
}
