/*
 * Defines the base for optional generation steps that run alongside creating a new model. A
 * registry gathers the built-in steps and those from enabled packages, and splits them by whether
 * they run before or after the model. Each step offers a per-user checkbox editor and a settings
 * form. Its enabled flag and class-name template are stored in GenerationValues under keys made of
 * the step id plus a suffix. Subclasses implement generate and canGenerate, and can add option
 * editors through helpers that look up a CodeGenerationOption by id and fall back to its default
 * value.
 */
package com.selvotec.plugin.generation.newModel.postGenerations

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.generation.GenerationValues
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.models.options.toOptionBooleanValue
import com.selvotec.plugin.generation.models.options.toOptionValue
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.generation.newModel.models.parts.NewModelPart
import com.selvotec.plugin.generation.newModel.postGenerations.ui.NewModelPostGenerationCheckbox
import com.selvotec.plugin.generation.newModel.postGenerations.ui.NewModelPostGenerationEditor
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ComboBoxContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.ui.NullValidator

import java.awt.Dimension

/**
 * Subclasses pass a fixed id that keys every stored value for the step, and a default template
 * used until the user saves another one.
 */
abstract class NewModelPostGeneration(
    protected val settings: LaravelIdeaSettings,
    val id: String,
    private val title: String,
    private val defaultTemplate: String,
) {
    companion object {
        /**
         * Suffixes appended to the step id to build storage keys, so an id of "x" stores its flag
         * under "x:enabled" and its template under "x:template".
         */
        private const val enableName = ":enabled"
        private const val templateName = ":template"

        /**
         * Only the built-in steps are filtered by their enabled() override. Package steps are
         * appended after them without that filter. Registration order is kept, and the two
         * order-based getters rely on it.
         */
        fun getAll(settings: LaravelIdeaSettings): List<NewModelPostGeneration> {
            return listOf(
                NewModelDatabaseMigrationPostGeneration(settings),
                NewModelControllerPostGeneration(settings),
                NewModelDatabaseClassFactoryPostGeneration(settings),
                NewModelFormRequestPostGeneration(settings),
                NewModelJsonResourcePostGeneration(settings),
                NewModelPolicyPostGeneration(settings),
            ).filter { it.enabled() } + settings.packages.enabledPackages().flatMap { it.getNewModelPostGenerations(settings) }
        }

        /**
         * The result lists the BeforeModel steps in reverse registration order, so package steps
         * come before the built-in ones, and the policy step comes before the migration step.
         */
        fun getBeforeModelGenerations(settings: LaravelIdeaSettings): List<NewModelPostGeneration> {
            return getAll(settings)
                .filter { it.generateOrder() == GenerateOrder.BeforeModel }
                .reversed()
        }

        /**
         * AfterModel steps keep their registration order, unlike getBeforeModelGenerations.
         */
        fun getAfterModelGenerations(settings: LaravelIdeaSettings): List<NewModelPostGeneration> {
            return getAll(settings)
                .filter { it.generateOrder() == GenerateOrder.AfterModel }
        }
    }

    abstract fun generate(dto: NewModelDto)

    abstract fun canGenerate(dto: NewModelDto): CanGenerate

    override fun toString(): String {
        return title
    }

    /**
     * A step whose stored enabled flag is false gets no checkbox and returns null. This user
     * setting is separate from the code-level enabled() check applied in getAll.
     */
    open fun getEditor(): NewModelPostGenerationEditor? {
        val codeGenerationGlobalSettings = settings.codeGeneration.newModelGenerationValues
        return if (!isEnabled(codeGenerationGlobalSettings)) null else NewModelPostGenerationCheckbox(
            id,
            title,
            getTemplate(codeGenerationGlobalSettings),
            checkedByDefault(),
            settings.personalSettings()
        )
    }

    open fun getNewModelParts(): List<NewModelPart> = listOf()

    open fun enabled(): Boolean = true

    open fun checkedByDefault(): Boolean = false

    open fun generateOrder(): GenerateOrder = GenerateOrder.BeforeModel

    fun getSettingsEditor(generationValues: GenerationValues): FormContainer {
        val container = createFormContainer(120) { it.minimumSize = Dimension(400, 200) }

        container.add(
            BooleanContainerEditor(
                "Enabled",
                { isEnabled(generationValues) },
                { generationValues.setGenerationBooleanValue(id + enableName, it, true) }
            )
        )

        container.add(
            StringContainerEditor(
                "Class name template",
                { getTemplate(generationValues) },
                { generationValues.setGenerationStringValue(id + templateName, it, defaultTemplate) },
                NullValidator.INSTANCE,
                vertical = true
            )
        )

        // Runs after the two base editors, so subclass editors always appear below Enabled and the
        // template field.
        addAdditionalEditors(container, generationValues)

        return container
    }

    private fun getTemplate(codeGenerationSettings: GenerationValues): String {
        return codeGenerationSettings.getGenerationStringValue(
            id + templateName,
            defaultTemplate
        )
    }

    private fun isEnabled(codeGenerationSettings: GenerationValues): Boolean {
        return codeGenerationSettings.getGenerationBooleanValue(
            id + enableName,
            true
        )
    }

    protected open fun addAdditionalEditors(container: FormContainer, generationValues: GenerationValues) {}

    /**
     * Stored values are keyed by optionId alone, with no step-id prefix. Steps that edit the same
     * option therefore share one value.
     */
    protected fun FormContainer.addOptionBooleanEditor(
        generationValues: GenerationValues,
        codeGenerationId: String, optionId: String
    ) {
        // If either the generation settings or the option is not found, the method returns early
        // and no editor is added, with no error raised.
        val generationSettings = settings.getCodeGenerationSettings(codeGenerationId) ?: return
        val option = generationSettings.getOptionById(optionId) ?: return

        add(
            BooleanContainerEditor(
                option.title,
                { generationValues.getGenerationBooleanValue(optionId, option.defaultValue.toOptionBooleanValue()) },
                { generationValues.setGenerationBooleanValue(optionId, it, option.defaultValue.toOptionBooleanValue()) },
            )
        )
    }

    /**
     * This reads from the global newModelGenerationValues, not from a GenerationValues passed in.
     * The settings parameter shadows the class property. The boolean is turned back into the
     * option's string form, so the pair fits alongside the string pairs.
     */
    protected fun getOptionBooleanValuePair(
        settings: LaravelIdeaSettings,
        option: CodeGenerationOption
    ): Pair<String, String> {
        val generationValues = settings.codeGeneration.newModelGenerationValues
        return option.id to generationValues.getGenerationBooleanValue(
            option.id,
            option.defaultValue.toOptionBooleanValue()
        ).toOptionValue()
    }

    protected fun getOptionStringValuePair(
        settings: LaravelIdeaSettings,
        option: CodeGenerationOption
    ): Pair<String, String> {
        val generationValues = settings.codeGeneration.newModelGenerationValues
        return option.id to generationValues.getGenerationStringValue(option.id, option.defaultValue)
    }

    /**
     * This works like addOptionBooleanEditor. The selected value is stored under optionId as a
     * string, and option.defaultValue is both the fallback and the editor's default choice.
     */
    protected fun addComboBoxEditor(
        container: FormContainer,
        generationValues: GenerationValues,
        codeGenerationId: String,
        optionId: String,
        values: List<Pair<String, String>>,
    ) {
        val generationSettings = settings.getCodeGenerationSettings(codeGenerationId) ?: return
        val option = generationSettings.getOptionById(optionId) ?: return

        container.add(
            ComboBoxContainerEditor(
                option.title,
                { generationValues.getGenerationStringValue(optionId, option.defaultValue) },
                { generationValues.setGenerationStringValue(optionId, it, option.defaultValue) },
                values,
                option.defaultValue
            )
        )
    }

    /**
     * With the private constructor, a result can only come from yes(), which carries a null
     * reason, or from no(), which requires a reason.
     */
    class CanGenerate private constructor(
        val can: Boolean,
        val reason: String?,
    ) {
        companion object {
            fun no(reason: String): CanGenerate {
                return CanGenerate(false, reason)
            }

            fun yes(): CanGenerate {
                return CanGenerate(true, null)
            }
        }
    }

    enum class GenerateOrder {
        BeforeModel,
        AfterModel
    }
}
