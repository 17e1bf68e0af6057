/*
 * Builds the package picker for the new-project form and reports what was picked. Packages sit in
 * fixed collections, and getConfigurationPanel draws each collection as rows of checkboxes. The
 * checkboxes and Configure links write straight to each package's enabled flag. getEnabledPackages
 * reads those same flags later, so the panel and the settings object share one set of package
 * instances, and the order listed here is the order in which packages are configured.
 */
package com.selvotec.plugin.wizard

import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.wizard.packages.InstallableFilamentPackage
import com.selvotec.plugin.wizard.packages.InstallablePackage
import com.selvotec.plugin.wizard.packages.LaravelBoostPackage
import com.selvotec.plugin.wizard.packages.LaravelDuskPackage
import com.selvotec.plugin.wizard.packages.LaravelEnvoyPackage
import com.selvotec.plugin.wizard.packages.LaravelFolioPackage
import com.selvotec.plugin.wizard.packages.LaravelFortifyPackage
import com.selvotec.plugin.wizard.packages.LaravelHorizonPackage
import com.selvotec.plugin.wizard.packages.LaravelPassportPackage
import com.selvotec.plugin.wizard.packages.LaravelPromptsPackage
import com.selvotec.plugin.wizard.packages.LaravelSailPackage
import com.selvotec.plugin.wizard.packages.LaravelSanctumPackage
import com.selvotec.plugin.wizard.packages.LaravelScoutPackage
import com.selvotec.plugin.wizard.packages.LaravelSocialitePackage
import com.selvotec.plugin.wizard.packages.LaravelTelescopePackage
import com.selvotec.plugin.wizard.packages.spatie.SpatieBackupPackage
import com.selvotec.plugin.wizard.packages.spatie.SpatieMediaLibraryPackage
import com.selvotec.plugin.wizard.packages.spatie.SpatiePermissionPackage
import com.selvotec.plugin.wizard.packages.spatie.SpatieQueryBuilderPackage
import com.lorlalin.plugin_pack.container.createHelpLabel

import javax.swing.BoxLayout
import javax.swing.JPanel

class LaravelProjectPackages {

    /**
     * There are two collections, an unnamed first group and a titled Spatie group. The instances
     * are created once per LaravelProjectPackages, so their enabled flags last as long as it does.
     */
    private val collections: List<PackageCollection> = listOf(
        PackageCollection(
            name = null,
            packages = listOf(
                LaravelBoostPackage(),
                InstallableFilamentPackage(),
                LaravelSailPackage(),
                LaravelDuskPackage(),
                LaravelEnvoyPackage(),
                LaravelFortifyPackage(),
                LaravelFolioPackage(),
                LaravelHorizonPackage(),
                LaravelSanctumPackage(),
                LaravelPassportPackage(),
                LaravelPromptsPackage(),
                LaravelScoutPackage(),
                LaravelSocialitePackage(),
                LaravelTelescopePackage(),
            )
        ),
        PackageCollection(
            name = "Spatie packages",
            packages = listOf(
                SpatiePermissionPackage(),
                SpatieMediaLibraryPackage(),
                SpatieQueryBuilderPackage(),
                SpatieBackupPackage(),
            )
        )
    )

    /**
     * onChange runs after every checkbox click and after a confirmed configuration dialog.
     * settings is only passed through to those dialogs.
     */
    fun getConfigurationPanel(
        settings: LaravelProjectGeneratorSettings,
        onChange: () -> Unit,
    ): JPanel {
        return panel {
            collections.forEach { it.showPackages(this, onChange, settings) }
        }
    }

    /**
     * The result keeps collection order first, then list order within each collection.
     */
    fun getEnabledPackages(): List<InstallablePackage> =
        collections.flatMap { it.getEnabledPackages() }

    private class PackageCollection(
        private val name: String?,
        private val packages: List<InstallablePackage>
    ) {
        fun showPackages(
            panel: Panel,
            onChange: () -> Unit,
            settings: LaravelProjectGeneratorSettings,
        ) {
            // Only named collections get a heading row.
            name?.let { panel.row { label(it) } }
            // Packages are laid out two per row, so the first collection's fourteen fill seven
            // rows. With an odd count the last chunk holds one item, hence getOrNull(1).
            // PARENT_GRID lines the cells up with the columns of the other rows.
            packages.chunked(2).forEach {
                panel.row {
                    cell(getPackagePanel(it.first(), onChange, settings))
                    it.getOrNull(1)?.let { installablePackage ->
                        cell(getPackagePanel(installablePackage, onChange, settings))
                    }
                }.apply { layout(RowLayout.PARENT_GRID) }
            }
        }

        fun getEnabledPackages(): List<InstallablePackage> = packages.filter { it.enabled }

        private fun getPackagePanel(
            installablePackage: InstallablePackage,
            onChange: () -> Unit,
            settings: LaravelProjectGeneratorSettings,
        ): JPanel = JPanel().apply {
            layout = BoxLayout(this, BoxLayout.X_AXIS)
            border = JBUI.Borders.empty()
            // The checkbox starts from the package's current flag and writes back on each click,
            // so a newly built panel shows earlier choices.
            val enabledCheckbox = JBCheckBox(installablePackage.name).apply {
                isSelected = installablePackage.enabled
                addActionListener {
                    installablePackage.enabled = this.isSelected
                    onChange()
                }
            }
            add(enabledCheckbox)
            // The help label is built from the package description and tied to the checkbox.
            add(
                installablePackage.description.createHelpLabel(
                    enabledCheckbox,
                    5
                )
            )

            // The Configure link appears only for configurable packages. When the dialog returns
            // true, the package is also switched on, with the checkbox and the flag set together.
            // Setting isSelected in code does not fire the action listener, so the flag and
            // onChange must be handled here.
            if (installablePackage.isConfigurable()) {
                add(ActionLink("Configure") {
                    if (installablePackage.showConfigurationDialog(settings)) {
                        enabledCheckbox.isSelected = true
                        installablePackage.enabled = true
                        onChange()
                    }
                }.apply {
                    border = JBUI.Borders.empty(0, 5)
                })
            }
        }

    }
}
