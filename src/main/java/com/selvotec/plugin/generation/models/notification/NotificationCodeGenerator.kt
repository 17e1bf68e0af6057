/*
 * Generates the PHP source for a notification class from the user's chosen options. When the queue
 * option is set, it adds the ShouldQueue interface and the Queueable trait. Next it resolves the
 * comma-separated channel names into NotificationType objects and adds methods in a fixed order:
 * constructor, via(), one method per chosen channel in option order, then toArray(). All methods
 * go into the shared GeneratedClassFile, and generateClassCode() runs once at the end.
 */
package com.selvotec.plugin.generation.models.notification

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.GeneratedClassFile
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.helperCodeGeneration.methods.ClassTraits

class NotificationCodeGenerator(
    private val generationClassName: GenerationClassName,
    generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
): CodeGenerator {

    /**
     * Built once per generator; every step of generateCode() adds to this same class code before
     * it is rendered.
     */
    private val generatedFile = GeneratedClassFile(generationClassName, generationSettings, settings)

    override fun generateCode() {
        // The option is read under the same id that NotificationGenerationSettings gives its
        // checkbox.
        if (generationClassName.getOptionValue("createNotification.shouldQueue")) {
            generatedFile.classCode.addInterface(Fqn("\\Illuminate\\Contracts\\Queue\\ShouldQueue"))
            // ClassTraits receives the class code and the Queueable trait name, so the trait is
            // only involved when queueing is chosen.
            ClassTraits(generatedFile.classCode, setOf("\\Illuminate\\Bus\\Queueable"))
        }

        val types = NotificationType.getAll()
        val typeOption = generationClassName.options["createNotification.type"] as String? ?: ""
        // Matching is by exact name only, and isAvailable() is not consulted here. Unknown names,
        // such as a stray blank, are dropped, and a name listed twice is selected twice. For
        // example, "mail,slack" gives [mail, slack].
        val selectedTypes = typeOption.split(',')
            .mapNotNull { name -> types.firstOrNull { it.name == name } }

        generatedFile.classCode.methods.add(listOf(
            "public function __construct()",
            "{",
            "}",
        ))

        // The via() array lists the selected names in option order, each passed through the
        // configured quote helper. With "mail,slack" it returns both quoted names.
        generatedFile.classCode.methods.add(listOf(
            "public function via(\$notifiable): array",
            "{",
            "return [${selectedTypes.joinToString(", ") { settings.codeGeneration.quote(it.name) }}];",
            "}",
        ))

        // A package type whose package has no version returns an empty list here, so it adds no
        // method body of its own.
        for (type in selectedTypes) {
            generatedFile.classCode.methods.add(type.getMethodCode(settings, generatedFile.classCode))
        }
        generatedFile.classCode.methods.add(listOf(
            "public function toArray(\$notifiable): array",
            "{",
            "return [];",
            "}",
        ))

        // Runs only after every method has been added.
        generatedFile.generateClassCode()
    }
}
