/*
 * Shows a modal dialog that collects helper code generation options and, once confirmed, turns
 * them into a HelperCodeGenerationDto. The checkboxes start from the personal helperCode settings,
 * and the result getter writes their states back only after the user presses OK. Database choices
 * go through one configurable: the single meta source's own one, or a combined one when there are
 * zero or several sources. Validation and saving are delegated to that configurable, and result
 * saves it before asking source for the tables fetcher.
 */
package com.selvotec.plugin.helperCodeGeneration.ui

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints
import com.selvotec.plugin.extension.help.Help
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.specialGenerations.CombinedDatabaseSourcesConfigurable
import com.selvotec.plugin.helperCodeGeneration.HelperCodeGenerationDto
import com.lorlalin.plugin_pack.ui.createGroupLayout
import javax.swing.GroupLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JSeparator

@Suppress("SpellCheckingInspection")
class HelperCodeGenerationDialog(private val settings: LaravelIdeaSettings) :
    PositionAndWidthBasedDialog(settings.project, "helper_code_generation") {

    /**
     * Shared between construction and result: the checkboxes take their initial states from it,
     * and result writes the new states back into it after OK.
     */
    private val helperCodeSettings = settings.personalSettings().helperCode

    private val createCollectionProxiesCheckbox = JCheckBox(
        "Create collection proxy helper classes",
        helperCodeSettings.modelsCreateHighOrderCollectionProxies
    )
    private val addCountProperties = JCheckBox(
        "Add \"*_count\" properties for \"*Many\" relations",
        helperCodeSettings.modelsAddCountProperties
    )
    /**
     * An empty list makes result return null without showing the dialog; exactly one source
     * selects that source's own configurable below.
     */
    private val databaseSources = ExtensionPoints.instance.databaseMetaSources

    /**
     * getConfigurable may yield null, which the null checks in layout, validation and saving allow
     * for; for zero or several sources a CombinedDatabaseSourcesConfigurable is built and given
     * this dialog.
     */
    private val databaseTablesConfigurable = if (databaseSources.size == 1)
        databaseSources.first().getConfigurable(settings.project)
    else
        CombinedDatabaseSourcesConfigurable(settings, databaseSources, this)
    private val generateMacroCheckbox = JCheckBox(
        "Generate Macro calls helper code",
        helperCodeSettings.generateMacro,
    )
    private val generateFacadesCheckbox = JCheckBox(
        "Generate Facades helper code",
        helperCodeSettings.generateFacades,
    )
    private val generateDispatchesCheckbox = JCheckBox(
        "Generate Dispatchable trait helper code",
        helperCodeSettings.generateDispatches,
    )


    /**
     * Property initializers run before this block, so the checkboxes and the configurable already
     * exist when init() builds the center panel.
     */
    init {
        init()
        title = "Generate Helper Code"
    }

    /**
     * Initial keyboard focus goes to the OK button instead of the first control.
     */
    override fun getPreferredFocusedComponent() = getButton(myOKAction)

    override fun createCenterPanel(): JComponent {
        val panel = JPanel()
        val layout = panel.createGroupLayout()

        // Top padding of 7 separates this checkbox from the database configurable placed above it.
        createCollectionProxiesCheckbox.border = JBUI.Borders.emptyTop(7)
        val modelsSeparator = JSeparator()
        // A single leading-aligned parallel group puts every component in one left-aligned column;
        // the configurable and the proxy checkbox join it only when present or available.
        layout.setHorizontalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).apply {
                if (databaseTablesConfigurable != null)
                    addComponent(databaseTablesConfigurable.component)
                if (settings.isCollectionProxiesAvailable)
                    addComponent(createCollectionProxiesCheckbox)
            }.addComponent(addCountProperties
                ).addComponent(modelsSeparator
                ).addComponent(generateMacroCheckbox
                ).addComponent(generateFacadesCheckbox
                ).addComponent(generateDispatchesCheckbox)
            ))

        // Must list the same components under the same conditions as the horizontal group, since
        // GroupLayout rejects a component placed on only one axis; the configurable gets minimum 0
        // and maximum Short.MAX_VALUE so it takes extra height.
        layout.setVerticalGroup(layout.createSequentialGroup()
            .apply {
                if (databaseTablesConfigurable != null)
                    addComponent(databaseTablesConfigurable.component, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE.toInt())
                if (settings.isCollectionProxiesAvailable)
                    addComponent(createCollectionProxiesCheckbox)
            }.addComponent(addCountProperties
            ).addComponent(modelsSeparator
            ).addComponent(generateMacroCheckbox
            ).addComponent(generateFacadesCheckbox
            ).addComponent(generateDispatchesCheckbox
            ))


        return panel
    }

    /**
     * With no configurable there is nothing to check, and null counts as valid.
     */
    override fun doValidate(): ValidationInfo? {
        return databaseTablesConfigurable?.doValidate()
    }

    /**
     * Every read shows the dialog again; null means either no database sources or a cancelled
     * dialog, and in both cases no settings are written.
     */
    val result: HelperCodeGenerationDto? get() {
        if (databaseSources.isEmpty())
            return null

        if (!showAndGet()) {
            return null
        }

        // Stored as true only when proxies are available and the box is checked; a checked box
        // that was never shown stores false.
        helperCodeSettings.modelsCreateHighOrderCollectionProxies = settings.isCollectionProxiesAvailable
                && createCollectionProxiesCheckbox.isSelected
        helperCodeSettings.modelsAddCountProperties = addCountProperties.isSelected
        databaseTablesConfigurable?.save()

        helperCodeSettings.generateMacro = generateMacroCheckbox.isSelected
        helperCodeSettings.generateFacades = generateFacadesCheckbox.isSelected
        helperCodeSettings.generateDispatches = generateDispatchesCheckbox.isSelected

        return HelperCodeGenerationDto(source.getTablesFetcher(settings.project))
    }

    /**
     * With one source it is returned directly; otherwise the cast holds because the configurable
     * was built as CombinedDatabaseSourcesConfigurable for every size other than one.
     */
    private val source
        get() = if (databaseSources.size == 1)
            databaseSources.first()
        else
            (databaseTablesConfigurable as CombinedDatabaseSourcesConfigurable).source

    override fun getHelpId() = Help.getHelpId("generation/eloquent")
}
