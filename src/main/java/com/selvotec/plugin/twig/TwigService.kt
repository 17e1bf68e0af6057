/*
 * Project-level cache of lookup hints built from completion references and stored under a key that
 * the caller chooses.
 */
package com.selvotec.plugin.twig

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.selvotec.plugin.twig.completions.references.CompletionReference
import com.selvotec.plugin.twig.helpers.LookupHint

@Service(Service.Level.PROJECT)
class TwigService(private val project: Project) {
    private val caches = mutableMapOf<String, List<LookupHint>>()

    /**
     * The first call for a key flattens every reference's hints into one list. Later calls with
     * that key return the stored list without using the given completions or flag.
     */
    fun getLookupHints(
        key: String,
        skipFirstParameter: Boolean,
        completions: List<CompletionReference>
    ): List<LookupHint> = caches.computeIfAbsent(key) {
        completions.flatMap { it.getLookupHints(project, skipFirstParameter) }
    }

    companion object {
        fun getInstance(project: Project): TwigService? {
            return project.getService(TwigService::class.java)
        }
    }

}
