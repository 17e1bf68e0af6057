/*
 * Configures generation of a Mailable class with a "Mail" suffix. It offers queue and markdown
 * checkboxes and a view option. A new-syntax checkbox appears only on framework versions that
 * support the Envelope and Content mail syntax. Besides the inherited suffix editor, the form gets
 * a second editor for the view name base.
 */
package com.selvotec.plugin.generation.models.settings.classGeneration

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.settingsEditors.codeGeneration.OptionCodeContainerEditor
import com.selvotec.plugin.generation.codeGenerators.MailableCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.ConditionalOption
import com.selvotec.plugin.generation.models.options.MailableViewOption
import com.selvotec.plugin.generation.models.options.toOptionValue
import com.lorlalin.plugin_pack.container.FormContainer

/**
 * Unlike the console command's ConditionalOption, the new-syntax one here passes
 * false.toOptionValue() as a third argument.
 */
class MailableGenerationSettings : ClassCodeGenerationSettings(
    id = "createMailable",
    title = "Create Mailable",
    defaultNamespace = "Mail",
    defaultBaseClass = "Illuminate\\Mail\\Mailable",
    classSuffix = "Mail",
    templateName = "Laravel Ideal Mailable",
    options = listOf(
        CheckboxOption("createMailable.shouldQueue", "Should queue", "SHOULD_QUEUE", false),
        CheckboxOption("createMailable.markdown", "Markdown view", "MARKDOWN", false),
        MailableViewOption(),
        ConditionalOption(
            { it.frameworkVersion().newMailableSyntax() },
            CheckboxOption("createMailable.newSyntax", "Use new syntax(with Envelope and Content)", "NEW_MAIL_SYNTAX", true),
            false.toOptionValue()
        )
    )
) {
    // The generator receives this settings object, so it can read the option values declared
    // above.
    override fun getCodeGenerator(generationClassName: GenerationClassName, settings: LaravelIdeaSettings) =
        MailableCodeGenerator(generationClassName, this, settings)

    override fun addAdditionalEditors(settings: LaravelIdeaSettings, container: FormContainer) {
        // Calling super keeps the class-suffix editor that the base class adds.
        super.addAdditionalEditors(settings, container)

        // The call to first throws NoSuchElementException when no option in the list has this id.
        val option = options.first { it.id == "createMailable.viewName" }

        // This editor edits that option's value under the label "View name base:".
        container.add(OptionCodeContainerEditor(settings, option, "View name base:"))
    }
}
