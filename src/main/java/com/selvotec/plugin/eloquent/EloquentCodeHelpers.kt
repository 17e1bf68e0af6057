/*
 * Notification and settings helpers for Eloquent code generation: prompting for helper code when a
 * model has no known fields, showing the manual shortcut, and checking for attribute-style scopes.
 */
package com.selvotec.plugin.eloquent

import com.intellij.openapi.util.SystemInfo
import com.selvotec.plugin.LaravelVersion
import com.selvotec.plugin.extension.notifications.NotificationAction
import com.selvotec.plugin.extension.notifications.showNotificationInfo
import com.selvotec.plugin.extension.notifications.showNotificationWithDontShowAnymore
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.HelperCodeGeneration

fun EloquentInfo.checkAndWarnAboutFieldEmptiness(settings: LaravelIdeaSettings) {
    // Warns only when no fields are known and helper code is allowed in personal settings.
    if (this.fields.isNotEmpty()) return
    if (!settings.personalSettings().helperCode.isHelperCodeAllowed) return

    showNotificationWithDontShowAnymore(
        settings.project,
        "HelperCode.showEmptyModelFieldsNotification",
        "Laravel Idea: Generate Eloquent Helper Code?",
        "This code generation might be more powerful with knowledge about model fields.",
        listOf(
            NotificationAction("Generate") {
                HelperCodeGeneration().runSilentlyIfPossible(settings)
                // After the generation attempt, a second notification shows the shortcut for doing
                // it by hand next time.
                showHowUserCanGenerateEloquentHelperCode(settings)
            }
        )
    )
}

fun showHowUserCanGenerateEloquentHelperCode(settings: LaravelIdeaSettings) {
    // For example, off macOS the message reads Ctrl-Shift-.(period).
    val key = if (SystemInfo.isMac) "Cmd" else "Ctrl"

    showNotificationInfo(
        settings.project,
        "You can generate it by yourself",
        "Just click $key-Shift-.(period) every time after migration or model change"
    )
}

/**
 * True only if the framework version supports attribute-defined scopes and the user also prefers
 * attributes on scopes.
 */
fun LaravelIdeaSettings.useAttributeScopeSyntax(): Boolean {
    return this.frameworkVersion().scopesDefinedByAttribute() && this.codeGeneration.preferAttributeOnScopes
}
