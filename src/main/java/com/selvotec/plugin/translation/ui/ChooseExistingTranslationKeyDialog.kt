/*
 * Shows a dialog listing the keys of existing translations whose text matches the text being
 * added. It returns the chosen entry on OK, or null on cancel. The combo box holds only key
 * strings, so the selection is mapped back to its TranslationKeyValue by searching the same list.
 */
package com.selvotec.plugin.translation.ui

import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.translation.models.TranslationKeyValue
import javax.swing.JComboBox
import javax.swing.JComponent

class ChooseExistingTranslationKeyDialog(
    val settings: LaravelIdeaSettings,
    private val suggestedTranslations: List<TranslationKeyValue>,
) : PositionAndWidthBasedDialog(settings.project, "choose_existing_Translation_key") {

    /**
     * Keys keep the order of suggestedTranslations, and duplicates appear once per entry.
     */
    private val combobox: JComboBox<String> by lazy {
        JComboBox(suggestedTranslations.map { it.key }.toTypedArray())
    }

    init {
        title = "Translation Keys Exist With Same Text Content"
        // The title is set before super.init() builds the dialog, which calls createCenterPanel
        // and so first touches the lazy combo box.
        super.init()
    }

    /**
     * Finds the first entry whose key equals the selected string. With duplicate keys, the earlier
     * entry always wins, and an empty list gives null.
     */
    private val selectedItem: TranslationKeyValue?
        get() = suggestedTranslations.firstOrNull { it.key == combobox.selectedItem }

    fun showAndGetResult(): TranslationKeyValue? {
        return if (showAndGet()) {
            selectedItem
        } else {
            null
        }
    }

    override fun getPreferredFocusedComponent(): JComboBox<String> {
        return combobox
    }

    override fun createCenterPanel(): JComponent = panel {
        row {
            text("The translation text you are trying to add already exists in the translations.<br/>Please check the keys of the existing translations.<br/>If you intended to create new translation, you can cancel this dialog to continue.")
        }

        row("Existing keys") {
            cell(combobox).align(Align.FILL)
        }
    }
}
