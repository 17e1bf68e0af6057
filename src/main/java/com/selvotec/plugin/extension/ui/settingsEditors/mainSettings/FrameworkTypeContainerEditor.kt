/*
 * Edits whether the plugin is active, either decided automatically or set by a manual switch with
 * a chosen framework type and version. reset reruns settings.checkLaravelInComposer, copies the
 * stored state into the check boxes and combos, and recomputes visibility; save writes them back,
 * reruns the check and refreshes the status label. Visibility cascades: the auto check box shows
 * either the status label or the manual switch, and the type and version combos show only when the
 * manual switch is visible and selected. The listeners driving this are attached in
 * registerFields, so clicks update visibility only after that call.
 */
package com.selvotec.plugin.extension.ui.settingsEditors.mainSettings

import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.common.composer.ComposerFrameworkInfo
import com.selvotec.plugin.common.composer.getVersionString
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettingsState
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.ui.ComboBoxItems
import java.awt.event.ActionListener
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel

internal class FrameworkTypeContainerEditor(private val settings: LaravelIdeaSettings) : ContainerEditor {
    /**
     * Captured once at construction; every read and write below goes through this reference rather
     * than a fresh settings.state.
     */
    private val settingsState: LaravelIdeaSettingsState = settings.state
    private val autoFetchFramework: JCheckBox by lazy { JCheckBox("Fetch Laravel automatically") }
    private val enabledManual: JCheckBox by lazy { JCheckBox("Enable Laravel Idea") }
    private val enabledAutoLabel: JLabel by lazy { JLabel("") }
    private val manualFrameworkTypeLabel: JLabel by lazy { JLabel("Framework:") }
    private val manualFrameworkTypeCombo: ComboBoxItems<String> by lazy {
        ComboBoxItems(listOf(
            Pair("laravel", "Laravel app"),
            Pair("laravel_package", "Laravel package"),
            Pair("lumen", "Lumen")
        ))
    }
    private val manualFrameworkVersionLabel: JLabel by lazy { JLabel("Framework version:") }
    /**
     * For 5.x the code is major times 100 plus minor (5.3 gives 503); from 6 on it is major times
     * 100 plus 99 (8.x gives 899), so codes ascend with the release, and "latest" takes
     * Int.MAX_VALUE, the same fallback used when nothing is selected.
     */
    private val manualFrameworkVersion: ComboBoxItems<Int> by lazy {
        val versions = ComboBoxItems(listOf(
            Pair(501, "<=5.1"),
            Pair(502, "5.2"),
            Pair(503, "5.3"),
            Pair(504, "5.4"),
            Pair(505, "5.5"),
            Pair(506, "5.6"),
            Pair(507, "5.7"),
            Pair(508, "5.8"),
            Pair(699, "6.x"),
            Pair(799, "7.x"),
            Pair(899, "8.x"),
            Pair(999, "9.x"),
            Pair(1099, "10.x"),
            Pair(1199, "11.x"),
            Pair(1299, "12.x"),
            Pair(1399, "13.x"),
            Pair(Int.MAX_VALUE, "latest")
        ))
        versions.comboBox.isEditable = false
        versions.comboBox.setMinimumAndPreferredWidth(150)
        // Preselects the stored version when the combo is first built; reset sets it again later.
        versions.reset(settingsState.manualFrameworkVersion)
        versions
    }

    /**
     * Passes "laravel" as the default to selected, for when the combo yields no selection.
     */
    private val chosenManualFrameworkType: String
        get() {
            return manualFrameworkTypeCombo.selected("laravel")
        }

    override fun registerFields(container: FormContainer) {
        // The manual switch only recomputes the combos, while the auto box recomputes the whole
        // cascade.
        val enabledManualActionListener = ActionListener {
            calculateManualFrameworkTypeVisibility()
        }

        autoFetchFramework.addActionListener {
            calculateEnabledTypeVisibility()
        }

        enabledManual.addActionListener(enabledManualActionListener)

        container.addComponent(autoFetchFramework)
        container.addComponent(enabledAutoLabel)
        container.addComponent(enabledManual)
        container.addField(manualFrameworkTypeLabel, manualFrameworkTypeCombo.comboBox)
        container.addField(manualFrameworkVersionLabel, manualFrameworkVersion.comboBox)
        container.addGap(20)
    }

    override fun getComponents(): List<JComponent> {
        return listOf(
            autoFetchFramework,
            enabledAutoLabel,
            enabledManual,
            manualFrameworkTypeLabel,
            manualFrameworkTypeCombo.comboBox,
            manualFrameworkVersionLabel,
            manualFrameworkVersion.comboBox
        )
    }

    override fun getComponentToFocus(): JCheckBox {
        return autoFetchFramework
    }

    override fun isModified(): Boolean {
        // The check type is stored as the strings "auto" or "manual", so the box is mapped to them
        // before comparing; the version uses the same Int.MAX_VALUE fallback as save, so an empty
        // selection matches a stored "latest".
        return settingsState.enabledCheckType != (if (autoFetchFramework.isSelected) "auto" else "manual")
            || settingsState.manualEnabled != enabledManual.isSelected
            || settingsState.manualFrameworkType != chosenManualFrameworkType
            || settingsState.manualFrameworkVersion != manualFrameworkVersion.selected(Int.MAX_VALUE).toInt()
    }

    override fun reset() {
        // The check runs before updateEnabledAutoLabel, so the label reads the settings after it.
        settings.checkLaravelInComposer()

        autoFetchFramework.isSelected = settingsState.enabledCheckType == "auto"
        updateEnabledAutoLabel()

        enabledManual.isSelected = settingsState.manualEnabled
        manualFrameworkTypeCombo.reset(settingsState.manualFrameworkType)
        manualFrameworkVersion.reset(settingsState.manualFrameworkVersion)

        // Runs last, after both check boxes are set, because combo visibility depends on both of
        // their states.
        calculateEnabledTypeVisibility()
    }

    override fun validate(): ValidationInfo? {
        return null
    }

    override fun save() {
        settingsState.enabledCheckType = if (autoFetchFramework.isSelected) "auto" else "manual"
        settingsState.manualEnabled = enabledManual.isSelected
        settingsState.manualFrameworkType = chosenManualFrameworkType
        settingsState.manualFrameworkVersion = manualFrameworkVersion.selected(Int.MAX_VALUE).toInt()

        // Rerun after the state is written, so the label below describes the values just saved.
        settings.checkLaravelInComposer()

        updateEnabledAutoLabel()
    }

    private fun updateEnabledAutoLabel() {
        // An empty disabled reason is replaced by a prompt to press Apply, rather than showing
        // empty parentheses.
        enabledAutoLabel.text = if (settings.enabled()) {
            "Current state: Enabled. " +
                    "Framework: ${ComposerFrameworkInfo.getTypeString(settings.autoFrameworkType())}. " +
                    "Version: ${getVersionString(settings.autoFrameworkVersion())}"
        } else {
            "Current state: Disabled (${settings.disabledReason().ifEmpty { "Press Apply to calculate" }})"
        }
    }

    private fun calculateEnabledTypeVisibility() {
        // Exactly one of the manual switch and the status label is visible at a time.
        enabledManual.isVisible = !autoFetchFramework.isSelected
        enabledAutoLabel.isVisible = autoFetchFramework.isSelected

        calculateManualFrameworkTypeVisibility()
    }

    private fun calculateManualFrameworkTypeVisibility() {
        // Checking isVisible keeps the combos hidden in auto mode even if the manual switch stays
        // selected: auto on and manual selected gives false.
        val manualFrameworkTypeEnabled = enabledManual.isVisible && enabledManual.isSelected

        manualFrameworkTypeLabel.isVisible = manualFrameworkTypeEnabled
        manualFrameworkTypeCombo.comboBox.isVisible = manualFrameworkTypeEnabled
        manualFrameworkVersionLabel.isVisible = manualFrameworkTypeEnabled
        manualFrameworkVersion.comboBox.isVisible = manualFrameworkTypeEnabled
    }

    override fun setIsEnabled(enabled: Boolean) {
        super.setIsEnabled(enabled)
    }
}
