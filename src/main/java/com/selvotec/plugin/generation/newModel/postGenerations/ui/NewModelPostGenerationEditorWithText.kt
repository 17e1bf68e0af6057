/*
 * Fills its text field from a template using MODEL_NAME and TABLE_NAME each time the model name
 * changes. It stops once the user edits the text. lastValue keeps the last generated text, so a
 * field that differs from it counts as edited by the user.
 */
package com.selvotec.plugin.generation.newModel.postGenerations.ui

import com.intellij.ui.components.JBTextField
import com.selvotec.plugin.common.templates.Template

abstract class NewModelPostGenerationEditorWithText(
    protected val id: String,
    templateString: String
) : NewModelPostGenerationEditor() {
    private var lastValue: String? = null

    private val field by lazy { JBTextField("") }

    private val template = Template(templateString)

    override val secondComponent: JBTextField get() = this.field

    override fun modelNameChanged(modelName: String, tableName: String) {
        synchronized(this) {
            // Only overwrite the text while the user hasn't edited the generated value
            if (lastValue == null || field.text == lastValue) {
                // An empty model name clears the field instead of rendering the template.
                val newText = if (modelName.isNotEmpty()) {
                    template.getText(mapOf("MODEL_NAME" to modelName, "TABLE_NAME" to tableName))
                } else {
                    ""
                }

                lastValue = newText
                field.text = newText
            }
        }
    }

    fun getText(): String {
        return field.text
    }
}
