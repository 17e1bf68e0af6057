/*
 * Builds the settings UI for the Laravel template around one LaravelProjectGeneratorSettings
 * object, which the Git checkbox, the starter-kit form and the package panel all write into. Any
 * change in the form or the panel, as well as the end of buildUI, calls fireStateChanged. That
 * method runs validate in a read action and passes the result to every registered listener on the
 * UI thread. Validation first needs a composer executable on PATH and then defers to the
 * starter-kit form. getSettings fills in the Composer execution and applies the starter-kit form
 * before returning the shared settings object.
 */
package com.selvotec.plugin.wizard

import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.platform.ProjectGeneratorPeer
import com.intellij.platform.ProjectGeneratorPeer.SettingsListener
import com.intellij.ui.components.JBCheckBox
import com.jetbrains.php.composer.execution.executable.ExecutableComposerExecution
import com.selvotec.plugin.common.threading.runReadActionFinishInEdt
import com.selvotec.plugin.wizard.forms.StarterKitSelectForm

import javax.swing.JComponent
import javax.swing.JPanel

class LaravelProjectGeneratorPeer(private val packages: LaravelProjectPackages) :
    ProjectGeneratorPeer<LaravelProjectGeneratorSettings> {

    /**
     * Uses the default project, since the new project does not exist yet while its settings are
     * being edited.
     */
    val project: Project = ProjectManager.getInstance().defaultProject
    private val mainPanel = JPanel()

    private val settings = LaravelProjectGeneratorSettings(packages)
    private val starterKitForm = StarterKitSelectForm(settings)
    /**
     * Held in a set, so registering the same listener twice notifies it only once.
     */
    private val listeners = mutableSetOf<SettingsListener>()

    init {
        starterKitForm.addStateChangeListener { fireStateChanged() }
    }

    /**
     * This panel is left empty here; the visible controls are added through buildUI.
     */
    override fun getComponent(myLocationField: TextFieldWithBrowseButton, checkValid: Runnable): JComponent = mainPanel

    override fun buildUI(settingsStep: SettingsStep) {
        settingsStep.addSettingsComponent(getGitCheckBox())
        settingsStep.addSettingsComponent(starterKitForm.panel)

        // The package panel edits the same settings object and reports its changes through the
        // callback so validity is recomputed.
        settingsStep.addSettingsComponent(packages.getConfigurationPanel(settings) { fireStateChanged() })

        fireStateChanged()
    }

    private fun getGitCheckBox(): JBCheckBox {
        // Starts from the current settings value and then copies every toggle back into the
        // settings.
        val checkbox = JBCheckBox("Initialize Git repo", settings.initGit)
        checkbox.addChangeListener { settings.initGit = checkbox.isSelected }
        return checkbox
    }

    override fun getSettings(): LaravelProjectGeneratorSettings {
        // Resolved again on each call, so the stored value matches whatever is on PATH at that
        // moment.
        settings.composerExecution = resolveComposerExecution()
        // Copies the form's selection into the settings before they are handed back.
        starterKitForm.apply()
        return settings
    }

    override fun addSettingsListener(listener: SettingsListener) {
        listeners.add(listener)
    }

    override fun validate(): ValidationInfo? {
        val composerValidation = validateComposer()
        // A missing Composer is reported first, ahead of any starter-kit problem.
        if (composerValidation != null) return composerValidation
        return starterKitForm.validate()
    }

    override fun isBackgroundJobRunning(): Boolean = true

    private fun validateComposer(): ValidationInfo? {
        if (resolveComposerExecution() == null) {
            return ValidationInfo("Composer not found on system PATH. Please install Composer (https://getcomposer.org) and try again.")
        }
        return null
    }

    private fun resolveComposerExecution(): ExecutableComposerExecution? {
        // The PATH lookup only checks that composer exists; the execution is then created with the
        // bare name rather than the path that was found.
        PathEnvironmentVariableUtil.findExecutableInPathOnAnyOS("composer") ?: return null
        return ExecutableComposerExecution("composer")
    }

    private fun fireStateChanged() {
        // Listeners receive true only when validate returns null, that is, when neither Composer
        // nor the starter-kit form reports a problem.
        runReadActionFinishInEdt({ validate() == null }) { valid ->
            listeners.forEach { it.stateChanged(valid) }
        }
    }
}
