/*
 * Extension contract: return a handler for this model in this project, or null to decline it.
 */
package com.selvotec.plugin.extension.customConfig.models.completion

import com.intellij.openapi.project.Project

interface CustomConfigCompletionContributor {
    fun getCompletion(project: Project, model: CompletionsModel): CompletionRegistrar<*>?
}
