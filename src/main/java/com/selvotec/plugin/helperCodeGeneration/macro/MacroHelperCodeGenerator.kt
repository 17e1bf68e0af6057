/*
 * Gathers macro calls from the project and writes them as PHP class stubs in a single helper file.
 * generate only searches and groups the calls by class name, and write takes that result. write
 * fills a NamespacesMap with the macro methods and with Redis, Faker provider and configured
 * mixins, writes the file, deletes the static variant and stores the calls in settings.
 */
package com.selvotec.plugin.helperCodeGeneration.macro

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.common.threading.ProgressTextReporter
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.HelperCodeWriter
import com.selvotec.plugin.helperCodeGeneration.hash.Hash
import com.selvotec.plugin.helperCodeGeneration.methods.ClassMixin
import com.selvotec.plugin.helperCodeGeneration.methods.NamespacesMap
import com.selvotec.plugin.packages.faker.FakerPackage

class MacroHelperCodeGenerator(private val settings: LaravelIdeaSettings) {
    data class GenerationResult(
        val calls: Map<String, List<CachedMacroCall>>
    )

    fun generate(reporter: ProgressTextReporter): GenerationResult {
        reporter.updateText("Fetching macro calls")

        return GenerationResult(
            MacroCallsSearch(settings).get().groupBy { it.classFqn }
        )
    }

    fun write(generationResult: GenerationResult, hash: Hash? = Hash.createDefaultHash()) {
        val namespaces = NamespacesMap()

        for ((classFqn, calls) in generationResult.calls) {
            addClassCode(namespaces, classFqn, calls)
        }

        addRedisMixins(namespaces)

        // Faker providers become mixins of the generator class only when the Faker service exists,
        // the package is enabled and at least one provider call is found; otherwise no generator
        // class is added.
        settings.project.getService(FakerPackage::class.java)?.apply {
            if (enabled()) {
                CustomMethods.fakerAddProviderCalls.getAllValues(settings.project).takeIf { it.isNotEmpty() }?.let {
                    val fakerGeneratorClass = namespaces.addClass(FakerPackage.generatorClass)

                    it.forEach { provider -> ClassMixin(fakerGeneratorClass, provider.toFqn()) }
                }
            }
        }

        for ((classFqn, mixins) in settings.dynamicConfig.helperCode.classMixins) {
            val classCode = namespaces.addClass(classFqn)

            for (mixin in mixins) {
                ClassMixin(classCode, mixin)
            }
        }

        val writer = HelperCodeWriter(settings, hash)
        // The helper file is written and the static variant deleted under the same prefix, so only
        // the plain file is left.
        writer.write("$FILES_PREFIX.php", namespaces.getCode(settings.codeGeneration))
        writer.deleteIfExists("${FILES_PREFIX}_static.php")

        // The calls are stored in settings after the file is written, and completion reads its
        // macro methods from them.
        settings.macroCalls.setCalls(generationResult.calls)
    }

    private fun addClassCode(namespaces: NamespacesMap, classFqn: String, calls: List<CachedMacroCall>) {
        val classCode = namespaces.addClass(classFqn.toFqn())

        // Sorting by method name gives a fixed output order for the same set of calls, whatever
        // order the search returned them in.
        for (call in calls.sortedBy { it.methodName }) {
            call.addCode(classCode)
        }
    }

    private fun addRedisMixins(namespaces: NamespacesMap) {
        val redisManagerClassCode = namespaces.addClass(Fqn("\\Illuminate\\Redis\\RedisManager"))
        // A missing client setting counts as phpredis, and any other value yields no connection
        // mixin, so a value of "custom" leaves only the \Redis mixin.
        val redisClientConnectionClass =
            when (settings.config.getConfigValue("database.redis.client")?.value ?: "phpredis") {
                "phpredis" -> "\\Illuminate\\Redis\\Connections\\PhpRedisConnection"
                "predis" -> "\\Illuminate\\Redis\\Connections\\PredisConnection"
                else -> null
            }

        redisClientConnectionClass?.run {
            ClassMixin(redisManagerClassCode, toFqn())
        }
        // The \Redis mixin is added whatever client is configured.
        ClassMixin(redisManagerClassCode, Fqn("\\Redis"))
    }

    companion object {
        const val FILES_PREFIX = "_ide_helper_macro"
    }
}
