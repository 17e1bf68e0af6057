/*
 * Backs project-level support for the lorisleiva/laravel-actions package: it picks the class code
 * generation settings by package version, declares which traits give classes dispatch and run
 * helper methods, and finds console commands. Commands are found in two steps. getCommands
 * collects every class that uses either of the two command-capable traits from the PHP index, and
 * createFromClass turns each one into a ConsoleCommand from its own signature field or signature
 * method. The version is read from the base class's version each time codeGenerations is accessed,
 * so the choice follows the currently detected package version.
 */
package com.selvotec.plugin.packages.loris_actions

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.helpers.getFirstReturningStringValue
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringTypes
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings
import com.selvotec.plugin.helperCodeGeneration.dispatch.DispatchHelperCodeGenerator
import com.selvotec.plugin.helperCodeGeneration.dispatch.DispatchMethod
import com.selvotec.plugin.helperCodeGeneration.dispatch.DispatchTrait
import com.selvotec.plugin.helperCodeGeneration.dispatch.DispatchTraitsProvider
import com.selvotec.plugin.helperCodeGeneration.methods.DefaultValueInfo
import com.selvotec.plugin.helperCodeGeneration.methods.MethodParameter
import com.selvotec.plugin.misc.console.models.ConsoleCommand
import com.selvotec.plugin.misc.console.models.ConsoleCommandSignature
import com.selvotec.plugin.misc.console.providers.ConsoleCommandsProvider
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class LaravelActionsPackage : BasePackageSupport(), DispatchTraitsProvider, ConsoleCommandsProvider {
    companion object{
        private const val AS_ACTION_TRAIT_FQN = "\\Lorisleiva\\Actions\\Concerns\\AsAction"
        private const val AS_COMMAND_TRAIT_FQN = "\\Lorisleiva\\Actions\\Concerns\\AsCommand"
    }

    override val name = "lorisleiva/laravel-actions"
    override val description = PackageDescription(
        "https://laravelactions.com",
        "Instead of creating controllers, jobs, listeners and so on, this package allows you to create a PHP class that handles a specific task and run that class as anything you want.",
        "<b>Laravel Idea</b> adds a Create Laravel Action code generation."
    )

    override val codeGenerations: List<ClassCodeGenerationSettings> get() {
        // LorisActionsVersion treats 200 and above as new, so such versions get only the V2
        // settings and older ones get only the original settings.
        return if (lorisActionsVersion.newCodeGeneration())
            listOf(LaravelActionV2CodeGenerationSettings())
        else
            listOf(LaravelActionCodeGenerationSettings())
    }

    override fun getDispatchMethods(): List<DispatchTrait> {
        // Prefers asJob and falls back to handle, yielding null when the class declares neither.
        val methodFetch = { phpClass: PhpClass ->
            phpClass.findMethodByName("asJob") ?: phpClass.findMethodByName("handle")
        }
        // Run methods report the types of handle; when handle is absent or has no types, the
        // return type falls back to the single type mixed.
        val runReturnTypeResolver = { phpClass: PhpClass ->
            phpClass.findMethodByName("handle")?.type?.types?.getStringTypes() ?: listOf("mixed")
        }
        // One boolean parameter, shared by runIf and runUnless.
        val ifParameters = listOf(
            MethodParameter("bool", false, listOf("boolean"), DefaultValueInfo.EMPTY)
        )
        val dispatchMethods = DispatchHelperCodeGenerator.typicalDispatchMethods
        val runMethods = listOf(
            DispatchMethod("run", runReturnTypeResolver),
            DispatchMethod("runIf", ifParameters, runReturnTypeResolver),
            DispatchMethod("runUnless", ifParameters, runReturnTypeResolver),
        )
        // AsAction gets both the dispatch and the run methods, AsObject gets only the run methods,
        // and AsJob gets only the dispatch methods; all three use the same method lookup.
        return listOf(
            DispatchTrait(
                Fqn(AS_ACTION_TRAIT_FQN),
                dispatchMethods + runMethods,
                methodFetch
            ),
            DispatchTrait(
                Fqn("\\Lorisleiva\\Actions\\Concerns\\AsObject"),
                runMethods,
                methodFetch
            ),
            DispatchTrait(
                Fqn("\\Lorisleiva\\Actions\\Concerns\\AsJob"),
                dispatchMethods,
                methodFetch
            ),
        )
    }

    private val lorisActionsVersion get() = LorisActionsVersion(version)

    override fun getCommands(project: Project): List<ConsoleCommand> {
        val phpIndex = PhpIndex.getInstance(project)
        // A class using both traits appears in both usage lists, so distinct keeps it to one
        // command.
        return (
            (phpIndex.getTraitUsagesByFQN(AS_ACTION_TRAIT_FQN).asSequence() + phpIndex.getTraitUsagesByFQN(
                AS_COMMAND_TRAIT_FQN
            ))
        ).distinct()
            .mapNotNull { fqn ->
                checkProcessCancelled()
                // Trait-usage FQNs that do not resolve to a class are dropped here.
                phpIndex.getClassByFQNFiltered(fqn)
            }
            .filter { it.hasCommandMethod }
            .mapNotNull { createFromClass(it) }
            .toList()
    }

    /**
     * Returns null when the class is not a command, has no signature string, or has a signature
     * without a command name.
     */
    override fun createFromClass(phpClass: PhpClass): ConsoleCommand? {
        if (!phpClass.isCommand)
            return null
        // A static string default on the class's own commandSignature field wins; only when it is
        // missing or not a static string is the first string returned by its own
        // getCommandSignature used. Inherited members are not consulted.
        val signatureString = phpClass.findOwnFieldByName("commandSignature", false)
            ?.defaultValue
            .getStaticStringValue() ?: phpClass.findOwnMethodByName("getCommandSignature")
            ?.getFirstReturningStringValue() ?: return null
        val signature = ConsoleCommandSignature(signatureString)
        val commandName = signature.commandName ?: return null

        return ConsoleCommand(
            phpClass,
            commandName,
            signature
        )
    }

    /**
     * Requires an exact FQN match in traitNames plus an own asCommand method; the
     * non-short-circuit and evaluates hasCommandMethod even when the trait check already failed.
     */
    private val PhpClass.isCommand: Boolean
        get() = traitNames.any { it in listOf(AS_ACTION_TRAIT_FQN, AS_COMMAND_TRAIT_FQN) } and hasCommandMethod

    private val PhpClass.hasCommandMethod
        get() = findOwnMethodByName("asCommand") != null

}
