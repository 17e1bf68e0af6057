/*
 * Edits a custom generation's target location through two properties backed directly by the
 * generation object. Directory and namespace exclude each other, so writing either one empties the
 * other and the last write wins.
 */
package com.selvotec.plugin.extension.ui.customGenerations.editors

import com.selvotec.plugin.extension.ui.settingsEditors.codeGeneration.BaseNamespaceOrDirectoryContainerEditor
import com.selvotec.plugin.generation.models.settings.customGenerations.CustomGeneration

class CustomGenerationNamespaceOrDirectoryContainerEditor(private val generation: CustomGeneration) :
    BaseNamespaceOrDirectoryContainerEditor(generation.title + ": ") {
    override var directoryValue: String
        get() = generation.directory
        set(value) {
        generation.directory = value
        generation.namespace = ""
    }

    override var namespaceValue: String
        get() = generation.namespace
        set(value) {
        generation.namespace = value
        generation.directory = ""
    }
}
