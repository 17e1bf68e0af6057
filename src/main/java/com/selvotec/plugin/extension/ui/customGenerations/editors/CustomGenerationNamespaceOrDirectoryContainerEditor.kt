package com.selvotec.plugin.extension.ui.customGenerations.editors

import com.selvotec.plugin.extension.ui.settingsEditors.codeGeneration.BaseNamespaceOrDirectoryContainerEditor
import com.selvotec.plugin.generation.models.settings.customGenerations.CustomGeneration

class CustomGenerationNamespaceOrDirectoryContainerEditor(private val generation: CustomGeneration) :
    BaseNamespaceOrDirectoryContainerEditor(generation.title + ": ") {
    override fun getDirectoryValue(): String = generation.directory

    override fun getNamespaceValue(): String = generation.namespace

    override fun setDirectoryValue(value: String) {
        generation.directory = value
        generation.namespace = ""
    }

    override fun setNamespaceValue(value: String) {
        generation.namespace = value
        generation.directory = ""
    }
}
