/*
 * Dialog that asks for a new translation key and lets the user rename each parameter of a
 * NewTranslationKeyRequest while a label previews the resulting localization string. Labels and
 * editable fields are paired per parameter through its ready code. Every edit rebuilds a request
 * clone from the field texts and refreshes the preview. getResult shows the dialog modally and, on
 * OK, returns the parsed key with the renamed request. doValidate blocks OK until the key parses
 * and the parameter names are word-only and unique.
 */
package com.selvotec.plugin.translation.ui

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.EditorTextField
import com.intellij.ui.components.JBLabel
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.translation.models.NewTranslationKeyRequest
import com.selvotec.plugin.translation.models.PhpTranslationKey
import com.lorlalin.plugin_pack.ui.createGroupLayout
import java.awt.Dimension
import javax.swing.GroupLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class NewTranslationKeyDialog(private val settings: LaravelIdeaSettings, private val request: NewTranslationKeyRequest) :
    PositionAndWidthBasedDialog(settings.project, "new_translation_key")
{
    /**
     * Key entry field whose suggestions come from TranslationKeyCompletionProvider, built over the
     * project's known translations.
     */
    private val keyField = TextFieldWithCompletion(
        settings.project, TranslationKeyCompletionProvider(settings),
        "", true, true, false
    )
    /**
     * Both maps are keyed by the same ready code, so a parameter's label and field can be looked
     * up together; associate keeps only the last entry for a repeated key.
     */
    private val parameterLabels = request.parameters.associate {
        it.getReadyCode(request) to JLabel("${it.getReadyCode(request)}:")
    }
    private val parameterFields = request.parameters.associate {
        // Each field starts with the parameter's current name, so the first preview matches the
        // unchanged request.
        it.getReadyCode(request) to EditorTextField(it.name)
    }
    private val translationText = JBLabel("")

    init {
        keyField.preferredSize = Dimension(400, 20)
        title = "New Translation Key"
        translationText.maximumSize.setSize(1200, 100)

        // Called once before any listener is attached, so the label has content when the dialog
        // opens.
        updateTranslationText()
        parameterFields.forEach { (_, field) ->
            field.addDocumentListener(object : DocumentListener {
                override fun documentChanged(event: DocumentEvent) {
                    updateTranslationText()
                }
            })
        }

        // The minimum size is set only around init() and cleared afterwards, so it shapes the
        // initial layout but does not limit later resizing.
        rootPane.minimumSize = Dimension(400, 50)
        init()
        rootPane.minimumSize = null
    }

    override fun getPreferredFocusedComponent(): JComponent = keyField

    private fun updateTranslationText() {
        translationText.text = updatedTranslationKeyRequest().getFullLocalizationString(settings)
    }

    /**
     * Field texts are collected in request.parameters order, so the name list lines up by
     * position; two parameters edited to "user" and "count" give ["user", "count"].
     */
    private fun updatedTranslationKeyRequest() =
        request.cloneWithNewParameterNames(request.parameters.map {
            parameterFields.getValue(it.getReadyCode(request)).text
        })

    override fun createCenterPanel(): JComponent {
        val panel = JPanel()
        val layout = panel.createGroupLayout()

        val keyLabel = JLabel("Translation key:")

        layout.setHorizontalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(keyLabel)
                .addComponent(keyField)
                .apply {
                    // The parameter columns are added only when the request has parameters.
                    if (parameterFields.isNotEmpty()) {
                        addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).apply {
                                request.parameters.forEach {
                                    addComponent(parameterLabels[it.getReadyCode(request)])
                                }
                            })
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).apply {
                                request.parameters.forEach {
                                    addComponent(parameterFields[it.getReadyCode(request)])
                                }
                            })
                        )
                    }
                }
                .addComponent(translationText)
            )
        )

        // Vertically, each parameter gets its own row with the label centred against its field,
        // matching the two horizontal columns.
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addComponent(keyLabel)
            .addComponent(keyField).apply {
                request.parameters.forEach {
                    addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(parameterLabels[it.getReadyCode(request)])
                        .addComponent(parameterFields[it.getReadyCode(request)])
                    )
                }
            }
            .addComponent(translationText)
        )

        return panel
    }

    private val parameterNameRegex = Regex("^\\w+$")

    override fun doValidate(): ValidationInfo? {
        val key = keyField.text

        // A null from PhpTranslationKey.create is what marks the key as malformed.
        if (PhpTranslationKey.create(key) == null) {
            return ValidationInfo("Wrong key format", keyField)
        }

        parameterFields.values.forEach {
            // The untrimmed text must be one or more word characters: "count_2" passes, while "my
            // name", " count" or an empty field fails.
            if (!parameterNameRegex.matches(it.text)) {
                return ValidationInfo("Wrong parameter name", it)
            }
        }

        // Trimmed names are counted; ["a", "b", "a"] gives {a=2, b=1}, so the count of 2 rejects
        // the input.
        val duplicatingGroups = parameterFields.values.map { it.text.trim() }.groupingBy { it }.eachCount()
        if (duplicatingGroups.any { it.value > 1 }) {
            return ValidationInfo("Duplicate parameter names")
        }

        return null
    }

    fun getResult(): Pair<PhpTranslationKey, NewTranslationKeyRequest>? {
        if (!showAndGet()) return null
        // The key is parsed again from the field, because doValidate keeps no parsed value.
        val key = PhpTranslationKey.create(keyField.text) ?: return null
        return key to updatedTranslationKeyRequest()
    }
}
