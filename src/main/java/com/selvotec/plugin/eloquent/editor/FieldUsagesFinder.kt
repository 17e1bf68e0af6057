/*
 * A suspend callback that starts the platform's Find Usages on a field's PSI element, or shows an
 * error notification when no element was given.
 */
package com.selvotec.plugin.eloquent.editor

import com.intellij.find.findUsages.FindUsagesManager
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.selvotec.plugin.extension.notifications.showNotificationError

internal class FieldUsagesFinder(private val project: Project) : suspend (PsiElement?) -> Unit {
    override suspend fun invoke(element: PsiElement?) {
        if (element == null) {
            showNotificationError(project, "Find Usages failed", "Field not found")
            return
        }
        // Only plain usages are switched on in the options before the search starts.
        val options = FindUsagesOptions(project)
        options.isUsages = true
        FindUsagesManager(project).startFindUsages(element, options)
    }
}
