/*
 * Extension shortcuts that reach the project's LaravelIdeaSettings. The nullable variants go
 * through getIfEnabled, and the enabled checks are true exactly when it returns non-null.
 */
package com.selvotec.plugin.extension.settings

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionTarget

fun Project.laravelSettings(): LaravelIdeaSettings? {
    return LaravelIdeaSettings.getIfEnabled(this)
}

fun PsiElement.laravelSettings(): LaravelIdeaSettings? {
    return LaravelIdeaSettings.getIfEnabled(this.project)
}

/**
 * Uses getInstance, so unlike the other helpers it skips the enabled check.
 */
fun CompletionTarget.laravelSettings(): LaravelIdeaSettings {
    return LaravelIdeaSettings.getInstance(this.element.project)
}

fun Project.laravelEnabled(): Boolean {
    return LaravelIdeaSettings.getIfEnabled(this) != null
}

fun PsiElement.laravelEnabled(): Boolean {
    return LaravelIdeaSettings.getIfEnabled(this.project) != null
}
