// Stand-in for the host (AI Assistant plug-in): only what the plug-in uses.
package com.intellij.ml.llm.errorExplanation.provider

import com.intellij.openapi.project.Project

/** Opens the AI chat explaining a runtime error; the stand-in has no chat to open. */
object RuntimeErrorExplanationProvider : ErrorExplanationProvider {
    fun run(project: Project, errorData: ErrorExplanationProvider.ErrorData) {
    }
}
