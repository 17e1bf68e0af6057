/*
 * Settings dialog that edits a LogFileDirectorySettingsState through a form container. It offers
 * two editors, the logs directory and the maximum number of files to parse, each bound to the
 * configuration through get and set lambdas. Validation is delegated to the container. On OK, the
 * editors are written back and the configuration is marked as configured.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.common.ui.ContainerUtils
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.toolwindow.logViewer.settings.LogFileDirectorySettingsState
import com.selvotec.plugin.toolwindow.logViewer.ui.LogViewerProviderSettingsDialog
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.ui.TextValidator
import javax.swing.JComponent

class LogFileConfigurationDialog(
    private val project: Project,
    provider: LogFileDirectoryProvider,
    private val configuration: LogFileDirectorySettingsState,
) : LogViewerProviderSettingsDialog(project, provider, "log-files") {

    /**
     * Declared above the init block, so it exists before init() builds the center panel that fills
     * it.
     */
    val container: FormContainer = createFormContainer()

    init {
        title = "Log Viewer: Log Files"
        init()
    }

    override fun createCenterPanel(): JComponent? {
        val positiveIntValidator = object : TextValidator {
            // Accepts only integers of at least 1: "3" passes, while "0", "-2" and "abc" fail.
            override fun checkString(s: String): Boolean = s.toIntOrNull()?.let { it >= 1 } ?: false
        }

        // Without project settings, or when the directory editor can't be built, the dialog gets
        // no center panel.
        val settings = project.laravelSettings() ?: return null

        val logsDirEditor = ContainerUtils.createProjectDirectoryEditor(
            settings = settings,
            getValue = { configuration.logsDirectory.replace("\\", "/") },
            setValue = { configuration.logsDirectory = it.replace("\\", "/") },
            labelTitle = "Logs directory",
        ) ?: return null

        container.add(logsDirEditor)

        container.add(
            StringContainerEditor(
                fieldName = "Max log files to parse",
                getValue = { configuration.maxFilesToParse.toString() },
                saveValue = { configuration.maxFilesToParse = it.toIntOrNull() ?: 10 },
                validator = positiveIntValidator,
                errorMessage = "Must be a positive integer",
            ),
        )

        return container.panel
    }

    override fun doOKAction() {
        // Values are saved before the configured flag is set and before super closes the dialog.
        container.save()
        configuration.configured = true
        super.doOKAction()
    }

    override fun doValidate(): ValidationInfo? = container.validate()
}
