/*
 * Builds a settings page where a combo box picks one of four module-system configurables and only
 * that configurable's panel is shown below it. The combo's current value is an id, and
 * activeConfigurable maps it back to a configurable; isModified, apply, reset and changeVisibility
 * all work through that mapping. Settings are fetched through a getter on each access, while the
 * four configurables receive the instance when they are constructed. Lazy fields hold one combo
 * box and one set of labels, so createComponent, reset and isModified all act on the same widgets.
 */
package com.selvotec.plugin.extension.ui

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBLabel
import com.selvotec.plugin.extension.help.Help
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.moduleSystemConfigurables.ComposerDirectoryConfigurable
import com.selvotec.plugin.extension.ui.moduleSystemConfigurables.DirectoryConfigurable
import com.selvotec.plugin.extension.ui.moduleSystemConfigurables.ModuleSystemConfigurable
import com.selvotec.plugin.extension.ui.moduleSystemConfigurables.NwidartConfigurable
import com.selvotec.plugin.extension.ui.moduleSystemConfigurables.StandardModuleSystemConfigurable
import com.lorlalin.plugin_pack.ui.ComboBoxItems
import com.lorlalin.plugin_pack.ui.createGroupLayout
import java.awt.event.ItemEvent
import javax.swing.GroupLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants

class LaravelIdeaModuleSystemSettingsForm(private val project: Project) : Configurable {
    /**
     * List order fixes both the combo item order and the fallback, since the first entry is used
     * when no id matches. Referencing settings here works because it is a getter with no backing
     * field, and project, which it reads, is set by the constructor before this initializer runs.
     */
    private val moduleSystems = listOf(
        StandardModuleSystemConfigurable(),
        DirectoryConfigurable(settings),
        NwidartConfigurable(settings),
        ComposerDirectoryConfigurable(settings)
    )

    /**
     * Reports a change when the combo selection differs from the stored module system name, even
     * if the chosen configurable has no edits; otherwise it defers to the active configurable.
     */
    override fun isModified(): Boolean {
        return (selectedModuleSystem != settings.state.moduleSystemName ||
                activeConfigurable.isModified())
    }

    override fun getHelpTopic(): String {
        return Help.getHelpId("settings/modules")
    }

    override fun reset() {
        // The combo is restored first so that activeConfigurable, which reads the combo, resolves
        // to the stored system before that configurable is reset.
        moduleSystemItems.reset(settings.state.moduleSystemName)
        activeConfigurable.reset()
    }

    override fun getDisplayName(): String {
        return "Module System"
    }

    override fun apply() {
        // The active configurable saves its own fields before changeModuleSystem receives the
        // selected id.
        activeConfigurable.apply()
        settings.changeModuleSystem(selectedModuleSystem)
    }

    private val settings: LaravelIdeaSettings
        get() = LaravelIdeaSettings.getInstance(project)

    override fun createComponent(): JComponent {
        val panel = JPanel()
        val layout = panel.createGroupLayout()
        // The listener ignores the event and recomputes everything from the current selection; the
        // direct call below sets the initial visibility and description before the panel is
        // returned.
        moduleSystemItems.comboBox.addItemListener { e: ItemEvent? -> changeVisibility() }
        changeVisibility()

        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                    layout.createSequentialGroup()
                        .addComponent(moduleSystemLabel)
                        .addGroup(
                            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(moduleSystemItems.comboBox)
                                .addComponent(descriptionLabel)
                        )
                )
                .apply {
                    // Every configurable panel is added to both groups, and changeVisibility
                    // leaves only one visible; GroupLayout by default gives no space to invisible
                    // components.
                    for (it in moduleSystems) {
                        addComponent(it.component)
                    }
                }
        )
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(moduleSystemLabel)
                        .addComponent(moduleSystemItems.comboBox)
                )
                .addComponent(descriptionLabel)
                .apply {
                    for (it in moduleSystems) {
                        addComponent(it.component)
                    }
                }
        )
        return panel
    }

    private fun changeVisibility() {
        for (it in moduleSystems) {
            it.component.isVisible = false
        }

        val selected = activeConfigurable
        // Reset runs each time a configurable is shown, so its fields start from its reset state
        // rather than from edits made before switching away.
        selected.reset()
        descriptionLabel.text = selected.description
        selected.component.isVisible = true
    }

    // Falls back to the first module system when no configurable matches the selected id
    private val activeConfigurable: ModuleSystemConfigurable
        get() {
            val selectedId = selectedModuleSystem
            val configurable = moduleSystems.find { it.id == selectedId }
            // moduleSystems always has four entries, so index 0, the
            // StandardModuleSystemConfigurable, is always present.
            return configurable ?: moduleSystems[0]
        }

    /**
     * Recomputed on every access, so isModified, apply and activeConfigurable always see the
     * combo's current state.
     */
    private val selectedModuleSystem: String
        get() = moduleSystemItems.selected(settings.state.moduleSystemName)

    private val moduleSystemLabel: JLabel by lazy {
        JLabel("Module system:")
    }

    private val moduleSystemItems: ComboBoxItems<String> by lazy {
        // Each item pairs a configurable's id with its display name; the id is what
        // selectedModuleSystem returns and what isModified compares with moduleSystemName.
        ComboBoxItems(moduleSystems.map { it.id to it.name })
    }

    private val descriptionLabel: JBLabel by lazy {
        JBLabel("", SwingConstants.LEFT)
    }
}
