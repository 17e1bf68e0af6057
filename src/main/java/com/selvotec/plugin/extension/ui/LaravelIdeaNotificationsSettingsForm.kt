/*
 * Builds the Notifications settings page as a form of four checkboxes, each bound to one
 * notification key. Every checkbox reads LaravelNotifications.shouldShowNotification for its key
 * and, when saved, calls the matching show or don't-show setter, so the page keeps no state of its
 * own.
 */
package com.selvotec.plugin.extension.ui

import com.selvotec.plugin.extension.notifications.LaravelNotifications
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.ContainerizedConfigurable
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerEditor

class LaravelIdeaNotificationsSettingsForm : ContainerizedConfigurable({
    createContainer()
}) {
    override fun getDisplayName(): String {
        return "Notifications"
    }

}

/**
 * File-private, so the functions with the same name in the other settings files do not clash with
 * it.
 */
private fun createContainer(): FormContainer {
    val createdContainer = createFormContainer()
    createdContainer.add(
        createNotificationEditor("HelperCode.showWarnings", "Helper Code warnings"),
        createNotificationEditor("HelperCode.initialCheck", "Generate Helper Code after project startup"),
        createNotificationEditor("HelperCode.showEmptyModelFieldsNotification", "Generate Helper Code after model empty fields"),
        createNotificationEditor("Modules.showNwidartNotification", "Switch to Nwidart modules system"),
    )
    return createdContainer
}

private fun createNotificationEditor(
    key: String,
    name: String,
): ContainerEditor {
    // Caption example: the name "Helper Code warnings" becomes Show "Helper Code warnings"
    // notification, while the key, not the caption, selects the stored flag.
    return BooleanContainerEditor(
        labelCaption = """Show "$name" notification""",
        getValue = { LaravelNotifications.shouldShowNotification(key) },
        saveValue = { value ->
            if (value) {
                LaravelNotifications.setShowNotification(key)
            } else {
                LaravelNotifications.setDontShowNotification(key)
            }
        },
    )
}
