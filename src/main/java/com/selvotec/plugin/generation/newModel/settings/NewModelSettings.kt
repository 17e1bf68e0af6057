/*
 * Holds the options for generating a new model and builds the form that edits them. The options
 * cover the id field, relation migration style, attributes, timezones, casts and post-generations.
 * createContainer binds each option to an editor through getter and setter lambdas.
 * fillSettingsContainer puts a global form and a project form behind an IDE/Project selector and
 * switches which one is visible.
 */
package com.selvotec.plugin.generation.newModel.settings

import com.selvotec.plugin.LaravelVersion
import com.selvotec.plugin.extension.FixedClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.generation.GenerationValues
import com.selvotec.plugin.generation.LaravelCodeGenerationGlobalSettings
import com.selvotec.plugin.generation.newModel.postGenerations.NewModelPostGeneration
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ComboBoxContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerGap
import com.lorlalin.plugin_pack.container.editors.ContainerListEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.ui.NotEmptyValidator

/**
 * Every option is a mutable field with a default, and the form editors built below read and write
 * these fields directly.
 */
@FixedClass
class NewModelSettings {
    var showFields = true
    var askBeforeGenerate = true

    var idFieldName = "id"
    /**
     * Expected to be a combo key from createContainer: bigInteger or integer, or uuid or ulid when
     * the framework supports them.
     */
    var idFieldType = "bigInteger"

    var generateHelperCodeAfter = true

    /**
     * Holds one of the RELATION_STYLE_* constants, foreign id by default.
     */
    var relationsStyle = RELATION_STYLE_FOREIGN_ID
    var constrainedRelations = false

    var preferAttributes = false
    var generateDateTimeFieldWithTimezones = false

    var useCastsMethod = true

    /**
     * When timezones are on, returns timezoneMethodName if given, else methodName plus "Tz", so
     * "timestamps" becomes "timestampsTz". When off, returns methodName unchanged and ignores
     * timezoneMethodName.
     */
    fun getTimezoneMethodName(methodName: String, timezoneMethodName: String? = null): String {
        return if (generateDateTimeFieldWithTimezones) timezoneMethodName ?: "${methodName}Tz" else methodName
    }

    fun useAttributes(settings: LaravelIdeaSettings): Boolean {
        // True only when the user prefers attributes and the project's framework version reports
        // support for them.
        return preferAttributes && settings.frameworkVersion().hasNewLaravel13Attributes()
    }

    // uuid and ulid keys are stored as strings
    val customKeyType: String?
        get() {
            // For example, "ulid" yields "string", while "bigInteger" or "integer" yields null.
            if (listOf("ulid", "uuid").contains(idFieldType)) {
                return "string"
            }

            return null
        }

    /**
     * Adds editors in a fixed order: display toggles, id editors, relation editors, model-style
     * toggles, then the post-generation list. Each post-generation's own editor receives
     * generationValues.
     */
    fun createContainer(settings: LaravelIdeaSettings, generationValues: GenerationValues): FormContainer {
        val container = createFormContainer()

        val postGenerations = NewModelPostGeneration.getAll(settings)
        val idFieldTypes = mutableListOf(
            "bigInteger" to "bigInteger",
            "integer" to "integer"
        )
        // Without this support the combo offers only the two integer types.
        if (settings.frameworkVersion().eloquentSupportsUuid()) {
            idFieldTypes.addAll(
                listOf(
                    "uuid" to "uuid",
                    "ulid" to "ulid"
                )
            )
        }

        container.add(
            BooleanContainerEditor("Show fields editor", { showFields }, { showFields = it }),
            BooleanContainerEditor(
                "Ask \"Are you sure?\" before closing the dialog",
                { askBeforeGenerate },
                { askBeforeGenerate = it }),
            StringContainerEditor("\"id\" field name", { idFieldName }, { idFieldName = it }, NotEmptyValidator.INSTANCE),
            ComboBoxContainerEditor("\"id\" field type", { idFieldType }, { idFieldType = it }, idFieldTypes, "bigInteger"),
        )

        container.addAll(getRelationStyleSettings())

        // The post-generation list shows each entry under its id and gets its editor from
        // getSettingsEditor.
        container.add(
            BooleanContainerEditor(
                "Use casts() method instead of \$casts field, if possible",
                { useCastsMethod },
                { useCastsMethod = it }
            ),
            BooleanContainerEditor(
                "Prefer attributes over fields",
                { preferAttributes },
                { preferAttributes = it },
                toolTipText = "Prefer attributes, like #[Table], #[Fillable], etc. over fields."
            ),
            BooleanContainerEditor(
                "Add timezones for time fields",
                { generateDateTimeFieldWithTimezones },
                { generateDateTimeFieldWithTimezones = it },
                toolTipText = "Use timestampsTz(), softDeletesTz(), etc."
            ),
            BooleanContainerEditor(
                "Generate Helper Code after model creation",
                { generateHelperCodeAfter },
                { generateHelperCodeAfter = it }
            ),
            ContainerListEditor(
                "Post Generations",
                postGenerations,
                { it.id },
                { it.getSettingsEditor(generationValues) },
                splitterConfigId = "LaravelIdea.newModelPostGenerations"
            )
        )

        return container
    }

    /**
     * Returns the relation editors as a separate list so createContainer can place them between
     * the id editors and the later toggles. The combo uses the RELATION_STYLE_* keys with readable
     * labels and defaults to foreign id.
     */
    fun getRelationStyleSettings(): List<ContainerEditor> {
        return listOf(
            ComboBoxContainerEditor(
                "Migration method for relation fields",
                { relationsStyle },
                { relationsStyle = it },
                listOf(
                    RELATION_STYLE_FOREIGN_ID to "foreignId/foreignUuid/foreignUlid",
                    RELATION_STYLE_FOREIGN_MODEL to "foreignIdFor(Related::class)",
                    RELATION_STYLE_FIELDS to "unsignedBigInteger/unsignedInteger/uuid/ulid"
                ),
                RELATION_STYLE_FOREIGN_ID
            ),
            BooleanContainerEditor(
                "Add constrained() calls",
                { constrainedRelations },
                { constrainedRelations = it }
            )
        )
    }

    companion object {
        /**
         * These strings are the values stored in relationsStyle and the keys of the relation style
         * combo.
         */
        const val RELATION_STYLE_FOREIGN_ID = "id"
        const val RELATION_STYLE_FOREIGN_MODEL = "model"
        const val RELATION_STYLE_FIELDS = "fields"

        /**
         * Fills container with the source selector, a gap, then both complete forms: one bound to
         * the global new-model settings and one to the project's. Only visibility tells them
         * apart.
         */
        fun fillSettingsContainer(container: FormContainer, settings: LaravelIdeaSettings) {
            val globalGenerationSettings = LaravelCodeGenerationGlobalSettings.getInstance()

            // false selects the IDE-wide settings and true the project's, and the choice is
            // written to newModelUseProjectSettings.
            val projectEditor = ComboBoxContainerEditor(
                "Use settings from",
                { settings.codeGeneration.newModelUseProjectSettings },
                { settings.codeGeneration.newModelUseProjectSettings = it },
                listOf(false to "IDE", true to "Project"),
                false,
                false,
                null,
                true
            )

            val globalContainer = globalGenerationSettings.newModel.createContainer(
                settings,
                globalGenerationSettings,
            )
            val projectContainer = settings.codeGeneration.newModel.createContainer(
                settings,
                settings.codeGeneration,
            )

            // Show only the editors of the selected settings source
            projectEditor.addSelectedChangeListener { selectedValue ->
                if (selectedValue is Boolean) {
                    // Selecting true hides every global component and shows every project
                    // component, and false does the reverse; a value that isn't Boolean changes
                    // nothing.
                    globalContainer.getComponents().forEach { component -> component.isVisible = !selectedValue }
                    projectContainer.getComponents().forEach { component -> component.isVisible = selectedValue }
                }
            }

            container.add(
                projectEditor
            )
            container.add(ContainerGap(20))
            container.addAllFrom(globalContainer)
            container.addAllFrom(projectContainer)
        }
    }
}
