/*
 * Builds a FormContainer whose help-tooltip and field-alignment flags are read from
 * LaravelUiSettings, passing the label width and panel callback through unchanged.
 */
package com.selvotec.plugin.extension.ui.container

import com.selvotec.plugin.extension.ui.LaravelUiSettings
import com.lorlalin.plugin_pack.container.ContainerSettings
import com.lorlalin.plugin_pack.container.FormContainer
import javax.swing.JPanel

fun createFormContainer(
    labelsMaxWidth: Int = -1,
    preparePanel: (panel: JPanel) -> Unit = {},
): FormContainer {
    // The settings instance may be null, and then both flags fall back to true.
    val uiSettings = LaravelUiSettings.getInstance();

    return FormContainer(ContainerSettings(
        uiSettings?.showHelpTooltips ?: true,
        uiSettings?.alignFields ?: true,
    ), labelsMaxWidth, preparePanel)
}
