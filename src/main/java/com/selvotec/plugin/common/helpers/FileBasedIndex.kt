/*
 * Lists keys and looks up files and values in string-keyed IntelliJ file-based indexes, always
 * searching the project plus its libraries through GlobalSearchScope.allScope. Listing walks every
 * key with an optional filter; the other two lookups take a single key.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import java.util.LinkedList

fun Project.getAllStringIndexKeys(indexKey: ID<String, *>, filter: ((String) -> Boolean)? = null): List<String> {
    // Keys are appended in the order processAllKeys visits them.
    val result: LinkedList<String> = LinkedList<String>()
    val fileBasedIndex = FileBasedIndex.getInstance()
    val allScope = GlobalSearchScope.allScope(this)
    fileBasedIndex.processAllKeys(
        indexKey,
        { s: String ->
            if (filter == null || filter(s)) {
                // processAllKeys can report keys that no file holds any more, so a key is kept
                // only when at least one file in the scope still contains it.
                if (!fileBasedIndex.getContainingFiles(indexKey, s, allScope).isEmpty()) {
                    result.add(s)
                }
            }
            // Returning true keeps the walk going; false would stop after the first key.
            true
        },
        this
    )
    return result;
}

fun Project.getStringIndexKeyFiles(key: ID<String, *>, keyValue: String): Collection<VirtualFile> {
    return FileBasedIndex.getInstance().getContainingFiles(
        key,
        keyValue,
        GlobalSearchScope.allScope(this)
    )
}

fun <V> Project.getAllStringIndexValues(indexKey: ID<String, V>, key: String): MutableList<V> {
    // Holds one value for each file in the scope that indexes this key.
    return FileBasedIndex.getInstance().getValues(indexKey, key, GlobalSearchScope.allScope(this))
}
