/*
 * Builds a one-field form for picking the starter kit stack, whose combo box reads and writes
 * settings.usedStarterKit. Each selection change runs validation through runNetworkCallThenUi and
 * passes every registered listener true when the form is valid. apply() writes the selection back
 * to settings.
 */
package com.selvotec.plugin.wizard.forms

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.platform.ProjectGeneratorPeer.SettingsListener
import com.selvotec.plugin.common.threading.runNetworkCallThenUi
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ComboBoxContainerEditor
import javax.swing.BorderFactory
import javax.swing.JPanel

class StarterKitSelectForm(private val settings: LaravelProjectGeneratorSettings) {
    val form: FormContainer by lazy {
        createFormContainer {
            it.border = BorderFactory.createEmptyBorder()
        }
    }

    /**
     * A set, so registering the same listener twice still notifies it only once.
     */
    private val listeners: MutableSet<SettingsListener> = mutableSetOf()
    /**
     * Pairs of stored value and shown label; the first entry's value is also the editor's default.
     */
    private val supportedStacks = listOf(
        "" to "Base Laravel",
        "vue" to "Vue",
        "react" to "React",
        "svelte" to "Svelte",
        "livewire" to "Livewire",
        "volt" to "Livewire + Volt",
    )

    private val stackSelector: ComboBoxContainerEditor<String> = ComboBoxContainerEditor(
        fieldName = "Starter Kit",
        getValue = { settings.usedStarterKit },
        saveValue = { settings.usedStarterKit = it },
        values = supportedStacks,
        defaultValue = "",
    )

    init {
        stackSelector.addSelectedChangeListener { fireStateChanged() }

        form.add(stackSelector)
    }

    fun validate(): ValidationInfo? = form.validate()

    fun apply() {
        form.save()
    }

    fun addStateChangeListener(listener: SettingsListener) {
        listeners.add(listener)
    }

    private fun fireStateChanged() {
        // validate() returns null when there is no error, so listeners receive true only when the
        // current selection is valid.
        runNetworkCallThenUi({ validate() == null }) { stateChanged ->
            listeners.forEach { it.stateChanged(stateChanged) }
        }
    }

    val panel: JPanel
        get() = form.panel
}
