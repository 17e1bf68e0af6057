/*
 * Contract for one post-generation row: two components, a result pair (or null when there is
 * none), and a hook for model and table name changes.
 */
package com.selvotec.plugin.generation.newModel.postGenerations.ui

import javax.swing.JComponent

abstract class NewModelPostGenerationEditor {
    abstract val firstComponent: JComponent
    abstract val secondComponent: JComponent

    abstract fun getResultPair(): Pair<String, String>?

    abstract fun modelNameChanged(modelName: String, tableName: String)
}
