/*
 * Generates a Laravel mailable class together with its view. An option picks a plain or markdown
 * mail code template, whose text is written into a new view file that is then opened. The class is
 * then rendered from a template whose view-name option is replaced by the name resolved from that
 * created file, and it receives a subject guessed from the class name.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileFactory
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.classGeneration.MailableGenerationSettings
import com.lorlalin.plugin_pack.strings.capitalize
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase

class MailableCodeGenerator(
    private val generationClassName: GenerationClassName,
    private val generationSettings: MailableGenerationSettings,
    private val settings: LaravelIdeaSettings
) : CodeGenerator {
    override fun generateCode() {
        val markdown = generationClassName.getOptionValue("createMailable.markdown")
        // A missing or null view name stops generation with CodeGenerationFailed before any file
        // is written.
        val viewName = generationClassName.options["createMailable.viewName"] as String?
            ?: throw CodeGenerationFailed("View name option does not exist")
        val template = FileTemplateManager.getInstance(settings.project).getCodeTemplate(
            if (markdown) "Laravel Ideal Markdown Mail" else "Laravel Ideal Mail"
        )
        val code = template.text
        val viewFile = ClassFileFactory(generationClassName, generationSettings, settings)
            .createViewFileAndOpen(viewName, code)

        // The view name is read back from the created file instead of reusing the option, so the
        // class refers to the view by the name the project's view lookup gives it.
        val fileViewName = settings.moduleSystem.projectViews.getViewName(viewFile.virtualFile)
        val input = generationClassName.cloneWithNewOptionValue("createMailable.viewName", fileViewName)
        val templateCreator = ClassFileTemplate(input, generationSettings, settings)
        // "OrderShippedMail" -> "Order Shipped" (class suffix removed)
        val subject =
            generationClassName.className.getClassNameFromFqn()
                .removeSuffix(generationSettings.getClassSuffix(settings))
                .fromCamelToSnakeCase().split('_').joinToString(" ") { it.capitalize() }
        // The guessed subject reaches the class template as its POSSIBLE_SUBJECT variable.
        templateCreator.generateClassCode(mapOf("POSSIBLE_SUBJECT" to subject))
    }
}
