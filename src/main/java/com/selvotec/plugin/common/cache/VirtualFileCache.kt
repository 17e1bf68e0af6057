/*
 * Caches a value per VirtualFile under a named key, computing it from the file's text; calculate
 * receives the contents as a String, or null when none are supplied.
 */
package com.selvotec.plugin.common.cache

import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFileCachedValue
import com.intellij.openapi.vfs.getCachedValue
import com.intellij.openapi.vfs.VirtualFile

class VirtualFileCache<T>(keyName: String) {
    private val key = Key<VirtualFileCachedValue<T>>(keyName)

    fun getCachedValue(file: VirtualFile, calculate: (input: String?) -> T): T {
        return file.getCachedValue(key) { _: VirtualFile, contents: CharSequence? ->
            calculate(contents?.toString())
        }
    }
}
