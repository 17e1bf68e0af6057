/*
 * Builds and writes the dispatch helper PHP file. generate gathers dispatch traits from built-in
 * Laravel traits, enabled packages and configuration. It lets each trait fill a shared
 * NamespacesMap and then renders that map to code. write then stores the code under FILE_NAME, or
 * deletes that file when there is no result. Calls are meant to go generate first, then write with
 * its result.
 */
package com.selvotec.plugin.helperCodeGeneration.dispatch

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.threading.ProgressTextReporter
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.HelperCodeWriter
import com.selvotec.plugin.helperCodeGeneration.hash.Hash
import com.selvotec.plugin.helperCodeGeneration.methods.DefaultValueInfo
import com.selvotec.plugin.helperCodeGeneration.methods.MethodParameter
import com.selvotec.plugin.helperCodeGeneration.methods.NamespacesMap

class DispatchHelperCodeGenerator(private val settings: LaravelIdeaSettings) {

    /**
     * Returns null when no trait added anything or when no root directory is set, which makes
     * write delete the file.
     */
    fun generate(reporter: ProgressTextReporter): GenerationResult? {
        reporter.updateText("Fetching dispatch classes")

        val namespaces = NamespacesMap()
        val usedFqn = mutableSetOf<Fqn>()
        // The same namespaces map and usedFqn set go to every trait, so later traits see what
        // earlier ones recorded.
        getDispatchMethods().forEach {
            it.process(settings.project, namespaces, usedFqn)
        }

        if (namespaces.isEmpty()) {
            return null
        }
        if (settings.rootPsiDirectory == null) {
            return null
        }
        return GenerationResult(namespaces.getCode(settings.codeGeneration))
    }

    private fun getDispatchMethods(): List<DispatchTrait> {
        val helperCodeConfiguration = settings.dynamicConfig.helperCode
        // Order is the two built-in Dispatchable traits, then traits from enabled packages and
        // additional support that implement DispatchTraitsProvider, then traits from the dynamic
        // helperCode configuration.
        val providers = listOf(
            DispatchTrait(
                classFqn = Fqn("\\Illuminate\\Foundation\\Bus\\Dispatchable"),
                methods = typicalDispatchMethods
            ),
            DispatchTrait(
                classFqn = Fqn("\\Illuminate\\Foundation\\Events\\Dispatchable"),
                methods = listOf(
                    DispatchMethod("dispatch", "void"),
                    DispatchMethod("broadcast", "\\Illuminate\\Broadcasting\\PendingBroadcast")
                )
            )
        ) + (settings.packages.enabledPackages() + settings.packages.enabledAdditionalSupport())
            .filterIsInstance<DispatchTraitsProvider>()
            .flatMap { it.getDispatchMethods() } + helperCodeConfiguration.dispatchTraits

        return providers
    }

    data class GenerationResult(val code: String)

    companion object {

        const val FILE_NAME = "_ide_helper_dispatches.php"

        /**
         * A getter, so every access builds a new list.
         */
        val typicalDispatchMethods: List<DispatchMethod>
            get() {
                // dispatchIf and dispatchUnless take this one boolean parameter named "bool"
                // before their other arguments.
                val parameters = listOf(
                    MethodParameter(
                        name = "bool",
                        isVariadic = false,
                        parameterTypes = listOf("boolean"),
                        defaultValue = DefaultValueInfo.EMPTY
                    )
                )
                val pendingDispatchLike = listOf(
                    "\\Illuminate\\Foundation\\Bus\\PendingDispatch",
                    "\\Illuminate\\Support\\Fluent"
                )
                // The dispatchIf and dispatchUnless entries use the primary constructor with a
                // two-type return list and no resolver; the rest use the single-type constructor.
                return listOf(
                    DispatchMethod("dispatch", "\\Illuminate\\Foundation\\Bus\\PendingDispatch"),
                    DispatchMethod("dispatchIf", pendingDispatchLike, parameters, returnTypeResolver = null),
                    DispatchMethod("dispatchUnless", pendingDispatchLike, parameters, returnTypeResolver = null),
                    DispatchMethod("dispatchNow", "mixed"),
                    DispatchMethod("dispatchSync", "mixed"),
                    DispatchMethod("dispatchAfterResponse", "void")
                )
            }

    }

    /**
     * A null generationResult deletes FILE_NAME if present. The default hash is created anew on
     * each call, and callers may pass their own hash or null.
     */
    fun write(
        generationResult: GenerationResult?,
        hashOverride: Hash? = Hash.createDefaultHash()
    ) {
        val helperCodeWriter = HelperCodeWriter(
            settings = settings,
            hash = hashOverride
        )
        if (generationResult != null) {
            helperCodeWriter.write(FILE_NAME, generationResult.code)
        } else {
            helperCodeWriter.deleteIfExists(FILE_NAME)
        }
    }
}
