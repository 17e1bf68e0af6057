/*
 * Provides one editable row of the fields panel that describes a relation: a field name with
 * completion over known field names, a related model class with completion over all known models,
 * and a nullable check box. Typing a known field name fills in its model while the model text is
 * still empty. The row checks its texts and, when both the name and the model are filled, turns
 * them into a relation field part for the given settings.
 */
package com.selvotec.plugin.generation.newModel.ui.fields

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBCheckBox
import com.intellij.util.textCompletion.DefaultTextCompletionValueDescriptor
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.intellij.util.textCompletion.ValuesCompletionProvider
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.isCorrectFqn
import com.selvotec.plugin.common.isOptionalCorrectClassName
import com.selvotec.plugin.common.isOptionalCorrectFqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.newModel.models.parts.NewModelPart
import com.selvotec.plugin.generation.newModel.models.parts.NewModelRelationFieldPart

class FieldsPanelRelationRow(
    project: Project,
    meta: ExistingModelsMeta
) : FieldsPanelRow() {
    /**
     * The listener below reads modelField only when the document changes, so the two lazy fields
     * can refer to each other; the init block forces both to be created.
     */
    private val nameField: TextFieldWithCompletion by lazy {
        TextFieldWithCompletion(
            project,
            ValuesCompletionProvider(
                object : DefaultTextCompletionValueDescriptor<String>() {
                    override fun getLookupString(item: String) = item

                    // Shows the first model mapped to this field name as the lookup's type text,
                    // or none when the name has no mapping.
                    override fun getTypeText(item: String) = meta.fieldsToModels[item]?.first()?.presentableFqn
                },
                meta.fieldsToModels.keys
            ),
            "",
            true,
            true,
            false
        ).apply {
            // Prefill the model field with the known model for this field name while it is still empty
            this.addDocumentListener(object : DocumentListener {
                override fun documentChanged(event: DocumentEvent) {
                    if (modelField.text.isEmpty()) {
                        // Here text is the name field's current text, and only the first model in
                        // its list is used.
                        val model = meta.fieldsToModels[text]?.first()

                        if (model != null) {
                            modelField.text = model.presentableFqn
                        }
                    }
                }
            })
        }
    }
    private val modelField: TextFieldWithCompletion by lazy {
        val completionValues = object : DefaultTextCompletionValueDescriptor<String>() {
            override fun getLookupString(item: String) = item
        }

        // Offers every model from every field mapping, with repeats kept because nothing removes
        // them.
        val allModels = meta.fieldsToModels.values.flatten().map { it.presentableFqn }

        TextFieldWithCompletion(project, ValuesCompletionProvider(completionValues, allModels), "", true, true, false)
    }
    private val nullableCheckBox: JBCheckBox by lazy { JBCheckBox("", false) }

    init {
        // One shared listener lets the keyboard shortcuts work from any of the three controls of
        // this row.
        val keyListener = RowControlKeyListener(this)
        nameField.addKeyListener(keyListener)
        modelField.addKeyListener(keyListener)
        nullableCheckBox.addKeyListener(keyListener)
    }

    override val firstElement: TextFieldWithCompletion
        get() = nameField
    override val secondElement: TextFieldWithCompletion
        get() = modelField
    override val thirdElement: JBCheckBox
        get() = nullableCheckBox

    /**
     * Returns null unless both the trimmed name and the trimmed model are non-blank; for example,
     * name "author" with model "App/Models/User" becomes a part whose Fqn is built from
     * "App\Models\User" after namespace normalization.
     */
    override fun getField(settings: LaravelIdeaSettings): NewModelPart? {
        val fieldName = getFieldName() ?: return null
        val relationFqn = modelField.text.trim()

        if (relationFqn.isEmpty()) {
            return null
        }

        return NewModelRelationFieldPart(
            settings,
            fieldName,
            Fqn(relationFqn.replace('/', '\\').getNormalizedNamespace()),
            this.nullableCheckBox.isSelected
        )
    }

    override fun getFieldName(): String? {
        return nameField.text.trim().takeIf { it.isNotEmpty() }
    }

    /**
     * The name is checked first; a non-empty name makes the model go through the strict FQN check,
     * while an empty name only needs the optional variant.
     */
    override fun validate(): ValidationInfo? {
        if (!nameField.text.isOptionalCorrectClassName) {
            return ValidationInfo("Wrong field name", this.nameField)
        }

        if (nameField.text.isNotEmpty()) {
            if (!modelField.text.isCorrectFqn()) {
                return ValidationInfo("Wrong class name", this.modelField)
            }
        } else {
            if (!modelField.text.isOptionalCorrectFqn) {
                return ValidationInfo("Wrong class name", this.modelField)
            }
        }

        return null
    }

    /**
     * Looks only at the untrimmed name text, so the model text and the check box never affect
     * emptiness.
     */
    override fun isEmpty(): Boolean {
        return this.nameField.text.isEmpty()
    }

    companion object {
        fun createExisting(
            project: Project,
            meta: ExistingModelsMeta,
            name: String,
            relationFqn: Fqn,
            nullable: Boolean
        ): FieldsPanelRelationRow {
            // The name is set before the model, so any model the name listener fills in is then
            // replaced by the given relation.
            return FieldsPanelRelationRow(project, meta).apply {
                nameField.text = name
                modelField.text = relationFqn.presentableFqn
                nullableCheckBox.isSelected = nullable
            }
        }
    }
}
