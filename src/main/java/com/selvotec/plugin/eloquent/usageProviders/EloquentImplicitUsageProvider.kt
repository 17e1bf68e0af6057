/*
 * Tells the IDE that a PHP method counts as used, so checks for unused code do not flag it. A
 * method qualifies only when the plugin is not disabled, the searchEloquentUsages setting is on,
 * and EloquentUsageHelper reports at least one usage. Implicit reads and writes are never
 * reported.
 */
package com.selvotec.plugin.eloquent.usageProviders

import com.intellij.codeInsight.daemon.ImplicitUsageProvider
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class EloquentImplicitUsageProvider : ImplicitUsageProvider {
    override fun isImplicitUsage(element: PsiElement): Boolean {
        val laravelIdeaSettings = LaravelIdeaSettings.getInstance(element.project)

        if (laravelIdeaSettings.disabled()) return false

        return laravelIdeaSettings.state.searchEloquentUsages && element.let {
            it is Method && run {
                var used = false

                EloquentUsageHelper(
                    it,
                    {
                        // Record the hit and return false, which under the Processor contract asks
                        // the search to stop, because one usage is enough.
                        used = true
                        false
                    },
                    FindUsagesOptions(element.project),
                ).findUsages()

                used
            }
        }
    }

    override fun isImplicitRead(element: PsiElement): Boolean {
        return false
    }

    override fun isImplicitWrite(element: PsiElement): Boolean {
        return false
    }
}
