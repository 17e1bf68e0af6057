package com.selvotec.plugin.generation.newModel.postGenerations.ui

import javax.swing.JComponent

abstract class NewModelPostGenerationEditor {
    abstract fun getFirstComponent(): JComponent
    abstract fun getSecondComponent(): JComponent

    abstract fun getResultPair(): Pair<String, String>?

    abstract fun modelNameChanged(modelName: String, tableName: String)
}
