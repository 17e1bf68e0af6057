/*
 * Generates a console command class. When the register option is set, it also appends that class
 * to the "commands" array property of the framework's console kernel class. The kernel array is
 * found by findOneBaseClassFieldArrayCreation and edited through ArrayValueInsertHelper. The class
 * reference is resolved through UseClassInserter. All registration failures share one error title.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.intellij.psi.tree.TokenSet
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.selvotec.plugin.common.helpers.findOneBaseClassFieldArrayCreation
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.helpers.ArrayValueInsertHelper
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

class ConsoleCommandCodeGenerator(
    private val generationClassName: GenerationClassName,
    private val generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings
) : CodeGenerator {
    private val fileTemplate =
        ClassFileTemplate(generationClassName, generationSettings, settings)

    private val errorTitle = "Register console command error"

    override fun generateCode() {
        fileTemplate.generateClassCode()

        // The class file is already written at this point, so turning registration off still
        // leaves the new command in place.
        if (!generationClassName.getOptionValue("createConsoleCommand.register"))
            return

        val arrayInsert = ArrayValueInsertHelper(errorTitle, settings.project)

        // This is the full name of the generated command, which is then resolved for the kernel
        // file.
        val fqn = generationClassName.getFullClassFqn(settings, generationSettings)

        arrayInsert.insertArrayValue(findOneBaseClassFieldArrayCreation(
            settings,
            "Console Kernel",
            settings.frameworkClasses.consoleKernelFqn,
            "commands",
            errorTitle
        ), {
            // The value is wrapped as `[X::class]` so the PHP parser produces an ARRAY_VALUE
            // element, using the name returned by insertFqn. If the parse gives null, generation
            // aborts with CodeGenerationFailed. The new element is added before the array's last
            // child.
            it.addBefore(
                PhpPsiElementFactory.createPhpPsiFromText(
                    settings.project,
                    TokenSet.create(PhpElementTypes.ARRAY_VALUE),
                    "[${UseClassInserter(it).insertFqn(fqn)}::class]"
                ) ?: throw CodeGenerationFailed.somethingWentWrong(errorTitle),
                it.lastChild
            )
        })
    }
}
