/*
 * Collects database connection details from every registered connection provider in a cancellable
 * modal task titled "Fetching database connections". The flattened list from the first lambda is
 * then passed to the second lambda, which shows a dialog where the user adds the found
 * connections.
 */
package com.selvotec.plugin.integrations.database.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.common.threading.runInModalAndThenUi
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.integrations.database.AddFoundDatabaseConnectionDialog

class AddApplicationDatabaseConnectionsAction : AnAction() {

    override fun actionPerformed(event: AnActionEvent) {
        val project = event.project ?: return
        // The action does nothing when the project has no Laravel settings.
        val settings = project.laravelSettings() ?: return
        val providers = ExtensionPoints.instance.databaseConnectionProviders
        runInModalAndThenUi(settings, "Fetching database connections", {
            providers.flatMap {
                // Checked before each provider, so a cancel stops the work between providers
                // instead of after all of them have run.
                checkProcessCancelled()
                it.getConnectionInfos(settings.project)
            }
        }, {
            // Receives the combined connection infos of all providers, which may be empty.
            AddFoundDatabaseConnectionDialog(settings, it).showAndAddConnections()
        })
    }

}
