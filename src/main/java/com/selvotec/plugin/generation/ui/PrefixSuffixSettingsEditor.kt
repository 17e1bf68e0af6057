/*
 * Builds a settings form with two string editors, one for a prefix and one for a suffix, each
 * reading and writing through the getter and saver lambdas passed to the constructor.
 */
package com.selvotec.plugin.generation.ui

import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.ui.NullValidator

class PrefixSuffixSettingsEditor(val name: String, private val getPrefixValue: () -> String, private val savePrefixValue: (String) -> Unit, private val getSuffixValue: () -> String, private val saveSuffixValue: (String) -> Unit) {
    fun createSettingsContainer(): FormContainer {
        val container = createFormContainer()
        container.add(
            StringContainerEditor("Prefix", getPrefixValue, savePrefixValue, NullValidator.INSTANCE),
        )
        container.add(
            StringContainerEditor("Suffix", getSuffixValue, saveSuffixValue, NullValidator.INSTANCE),
        )
        return container
    }

    /**
     * Returns name, so anything that shows this object through toString displays that name.
     */
    override fun toString(): String {
        return name
    }
}
