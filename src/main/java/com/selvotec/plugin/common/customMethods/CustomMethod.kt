/*
 * Reads the shared custom-methods index for one kind of method, told apart by a key prefix. Keys
 * are stored as the prefix plus a value: lookups add the prefix and listings strip it.
 * getAllValues and the fallback in getFilesForKey walk all keys through processRawKeys, which
 * keeps only keys present in a file of the scope. getElement and getElements reparse the matching
 * PHP files to find the element behind a name. With processConstants set, a name with no exact key
 * is matched against decoded raw keys instead.
 */
package com.selvotec.plugin.common.customMethods

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.indexing.FileBasedIndex
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.common.helpers.ClassConstants
import java.util.LinkedHashSet
import java.util.LinkedList

abstract class CustomMethod(val prefix: String, private val processConstants: Boolean = false) {

    /**
     * Raw keys are decoded first, so two keys that decode to the same string appear once after
     * distinct().
     */
    fun getAllValues(project: Project): List<String> {
        val values = LinkedList<String>()

        val decoder = ClassConstants.IndexStringsDecoder()
        processRawKeys(project) { string ->
            values.add(decoder.decode(project, string))
        }

        return values.distinct()
    }

    private fun processRawKeys(project: Project, process: (String) -> Unit) {
        val fileBasedIndex = FileBasedIndex.getInstance()
        fileBasedIndex.processAllKeys(CustomMethods.INDEX_KEY, { key ->

            if (key.startsWith(prefix)) {
                val data = fileBasedIndex.getContainingFiles(CustomMethods.INDEX_KEY, key, getDefaultScope(project))
                // Keys the index still lists but with no file in the scope are skipped.
                if (data.isNotEmpty()) {
                    process(key.removePrefix(prefix))
                }
            }

            // Returning true lets processAllKeys go on through the remaining keys.
            true
        }, project)
    }

    fun getAllFiles(project: Project): Set<VirtualFile> {
        // An insertion-ordered set lists a file that holds several matching keys only once.
        val map = LinkedHashSet<VirtualFile>()

        val fileBasedIndex = FileBasedIndex.getInstance()
        fileBasedIndex.processAllKeys(CustomMethods.INDEX_KEY, { key ->
            if (key.startsWith(prefix)) {
                fileBasedIndex.getContainingFiles(CustomMethods.INDEX_KEY, key, getDefaultScope(project)).forEach {
                    map.add(it)
                }
            }

            true
        }, project)

        return map
    }

    fun getElement(project: Project, name: String): PsiElement? {
        getFilesForKey(project, name).forEach {
            val file = PsiManager.getInstance(project).findFile(it) as? PhpFile ?: return@forEach
            return CustomMethods.findAllCustomMethods(file, false).firstOrNull { it.first == prefix + name }?.second
        }

        return null
    }

    fun getElements(project: Project, name: String): List<PsiElement> {
        return getFilesForKey(project, name).flatMap {

            val file = PsiManager.getInstance(project).findFile(it) as? PhpFile ?: return@flatMap listOf<PsiElement>()

            // Every matching entry in each file is kept, so one name can give several elements.
            return@flatMap CustomMethods.findAllCustomMethods(file, false).filter { it.first == prefix + name }.map {
                it.second
            }
        }
    }

    fun hasKey(project: Project, name: String): Boolean {
        return this.getFilesForKey(project, name).isNotEmpty()
    }

    fun getFilesForKey(project: Project, name: String): Collection<VirtualFile> {
        val scope = getDefaultScope(project)
        val files = FileBasedIndex.getInstance().getContainingFiles(CustomMethods.INDEX_KEY, prefix + name, scope)
        // With prefix "d:" and name "x", the key "d:x" is tried first; only if no file holds it
        // are the raw keys decoded and compared with "x".
        if (processConstants && files.isEmpty()) {
            // Fall back to raw keys whose decoded value equals the requested name
            val decoder = ClassConstants.IndexStringsDecoder()

            val collection = arrayListOf<VirtualFile>()
            processRawKeys(project) { key ->
                if (decoder.decode(project, key) == name) {
                    collection.addAll(FileBasedIndex.getInstance().getContainingFiles(CustomMethods.INDEX_KEY, prefix + key, scope))
                }
            }
            return collection
        } else {
            return files
        }
    }

    /**
     * Every lookup in this class uses this scope, so a subclass that overrides it narrows all of
     * them.
     */
    protected open fun getDefaultScope(project: Project): GlobalSearchScope {
        return GlobalSearchScope.allScope(project)
    }

}
