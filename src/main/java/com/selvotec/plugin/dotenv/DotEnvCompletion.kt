/*
 * Base for env completion sources: subclasses supply plain strings through getCompletions, which
 * getCompletionLookups wraps as lookups carrying the environment icon. The defaults give no
 * completions and no navigation targets.
 */
package com.selvotec.plugin.dotenv

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.lookups.SimpleLookup
import icons.LaravelIcons

internal abstract class DotEnvCompletion {
    open fun getCompletionLookups(project: Project): List<LookupElement> {
        return getCompletions(project).map { SimpleLookup(it, LaravelIcons.environment) }
    }

    open fun getCompletions(project: Project): Collection<String> {
        return emptyList()
    }

    open fun getGotoTargets(project: Project, key: String): List<PsiElement>? {
        return null
    }
}
