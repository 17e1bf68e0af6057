/*
 * Builds the PHP source of a Laravel Actions class. generateCode always adds an empty handle()
 * method first. It then adds trait uses and entry-point methods according to the generation
 * options, and finally asks GeneratedClassFile to render the collected class code. Every part
 * writes into the same generatedFile.classCode, so the order of the calls sets the order in which
 * blocks are appended. The asAction option chooses between one AsAction trait and one trait per
 * part. The command part also scans existing AsAction users to guess a command name.
 */
package com.selvotec.plugin.packages.loris_actions

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.isRealAndNotStub
import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.GeneratedClassFile
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.fieldProviders.consoleCommand.CommandNameGuess
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.selvotec.plugin.helperCodeGeneration.methods.ClassTraits
import com.selvotec.plugin.misc.console.models.ConsoleCommandSignature
import com.selvotec.plugin.request.Request
import com.selvotec.plugin.validation.EloquentValidation

/**
 * Options are read through generationClassName by their createLaravelAction.* keys, which have to
 * match the keys declared in LaravelActionV2CodeGenerationSettings.
 */
class LaravelActionCodeGenerator(
    private val generationClassName: GenerationClassName,
    generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,

    /**
     * Invoked only when the controller part is generated.
     */
    private val getEloquentModelMeta: () -> EloquentModelMeta? =
        { generationClassName.getEloquentInfo(settings, "createLaravelAction.eloquentClass") },
) : CodeGenerator {

    // Shared buffer: every add*Code method appends traits, fields or methods to its classCode, and
    // generateClassCode emits them.
    private val generatedFile = GeneratedClassFile(generationClassName, generationSettings, settings)

    override fun generateCode() {
        // handle() is appended before the asController, asCommand and asListener blocks, each of
        // which forwards to it.
        with(generatedFile.classCode) {
            methods.addCodeBlock(
                "public function handle()",
                "{",
                "    //",
                "}",
            )
        }

        // When true, one AsAction trait replaces the separate traits. Each add*Code receives the
        // negation, so with asAction on it adds only its methods, and with asAction off it also
        // adds its own trait.
        val oneAsActionTrait = generationClassName.getOptionValue("createLaravelAction.asAction")

        if (oneAsActionTrait) {
            ClassTraits(generatedFile.classCode, setOf("\\Lorisleiva\\Actions\\Concerns\\AsAction"))
        }

        // Object and job have no option of their own: their traits are added whenever asAction is
        // off and skipped when it is on.
        addObjectCode(oneAsActionTrait.not())
        addJobCode(oneAsActionTrait.not())
        if (generationClassName.getOptionValue("createLaravelAction.asController")) {
            addControllerCode(oneAsActionTrait.not())
        }
        if (generationClassName.getOptionValue("createLaravelAction.asCommand")) {
            addCommandCode(oneAsActionTrait.not())
        }
        if (generationClassName.getOptionValue("createLaravelAction.asListener")) {
            addListenerCode(oneAsActionTrait.not())
        }

        // Runs after every part has been appended to classCode.
        generatedFile.generateClassCode()
    }

    fun canGenerate() = generatedFile.canCreateFile()


    private fun addObjectCode(addTrait: Boolean) {
        if (addTrait.not()) return
        ClassTraits(generatedFile.classCode, setOf("\\Lorisleiva\\Actions\\Concerns\\AsObject"))
    }

    private fun addJobCode(addTrait: Boolean) {
        if (addTrait.not()) return
        ClassTraits(generatedFile.classCode, setOf("\\Lorisleiva\\Actions\\Concerns\\AsJob"))
    }

    private fun addControllerCode(addTrait: Boolean) {
        if (addTrait) {
            ClassTraits(generatedFile.classCode, setOf("\\Lorisleiva\\Actions\\Concerns\\AsController"))
        }

        // rules() is emitted only when an Eloquent model was chosen; a null meta skips it. The
        // array body comes from EloquentValidation for that model.
        getEloquentModelMeta()?.let { eloquentModelMeta ->
            object : ClassCodePart(generatedFile.classCode) {
                override fun addCode() {
                    with(classCode) {
                        methods.addCodeBlock(
                            "public function rules()",
                            "{",
                            "return [",
                            EloquentValidation.getEloquentModelValidationArray(settings.project, eloquentModelMeta),
                            "];",
                            "}",
                        )
                    }
                }
            }
        }

        // asController is always added for this part, with the Request type passed through addFqn.
        object : ClassCodePart(generatedFile.classCode) {
            override fun addCode() {
                with(classCode) {
                    methods.addCodeBlock(
                        "public function asController(" +
                                "${addFqn(Request.illuminateHttpRequestClassFqn)} \$request)",
                        "{",
                        "    \$this->handle();",
                        "}"
                    )
                }
            }
        }
    }

    private fun addCommandCode(addTrait: Boolean) {
        if (addTrait) {
            ClassTraits(generatedFile.classCode, setOf("\\Lorisleiva\\Actions\\Concerns\\AsCommand"))
        }

        object : ClassCodePart(generatedFile.classCode) {
            override fun addCode() {
                with(classCode) {
                    // The signature is guessed from the new class name, and the description starts
                    // as an empty quoted string.
                    fields.addCodeBlock(
                        "public string \$commandSignature = " +
                                "${settings.codeGeneration.quote(
                                    commandNameGuess.guess(generatedFile.fullClassName.className))};",
                        "public string \$commandDescription = ${settings.codeGeneration.quote("")};",
                    )

                    methods.addCodeBlock(
                        "public function asCommand(${addFqn("\\Illuminate\\Console\\Command")} \$command)",
                        "{",
                        "    \$this->handle();",
                        "    ",
                        "    \$command->info(${settings.codeGeneration.quote("Done")});",
                        "}",
                    )
                }
            }
        }
    }

    // Computed on every read, so each access queries the PHP index again.
    private val commandNameGuess: CommandNameGuess
        get() {
            val phpIndex = settings.phpIndex
            // If the AsAction trait is not in the index, there are no examples, and the guess gets
            // an empty list.
            val asAction = phpIndex.getAnyByFQN("\\Lorisleiva\\Actions\\Concerns\\AsAction")
                .firstOrNull() as? PhpClass ?: return CommandNameGuess(listOf())

            val useScopes = phpIndex.getTraitUsages(asAction)

            // Builds pairs of a class name and the command name parsed from that class's own
            // commandSignature default. Stubs are skipped. A class is dropped when the field is
            // missing, when its default is not a static string, or when no command name parses
            // from it.
            val oldNames = useScopes
                .filter { it.isRealAndNotStub() }
                .mapNotNull { oldModelClass ->
                    oldModelClass.findOwnFieldByName("commandSignature", false)?.defaultValue?.getStaticStringValue()
                        ?.let { commandName ->
                            ConsoleCommandSignature(commandName).commandName?.let { oldModelClass.name to it }
                        }
                }

            return CommandNameGuess(oldNames)
        }

    private fun addListenerCode(addTrait: Boolean) {
        if (addTrait) {
            ClassTraits(generatedFile.classCode, setOf("\\Lorisleiva\\Actions\\Concerns\\AsListener"))
        }

        object : ClassCodePart(generatedFile.classCode) {
            override fun addCode() {
                with(classCode) {
                    // The listener method takes an untyped $event and forwards to handle().
                    methods.addCodeBlock(
                        "public function asListener(\$event)",
                        "{",
                        "    \$this->handle();",
                        "}"
                    )
                }
            }
        }
    }
}

/** Adds one block of code lines (a method or a group of fields) to the class code part list. */
private fun MutableList<List<String>>.addCodeBlock(vararg lines: String) {
    add(lines.toList())
}
