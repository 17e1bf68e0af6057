/*
 * Sends installation messages to the project's Composer log service and can bring its console view
 * into view.
 */
package com.selvotec.plugin.wizard.installation

import com.intellij.openapi.project.Project
import com.jetbrains.php.composer.actions.log.ComposerLogService

class InstallationLog(project: Project) {

    private val log = ComposerLogService.getInstance(project)

    fun log(message: String) {
        log.report(message, null)
    }

    fun open() {
        log.consoleView.show(null)
    }
}
