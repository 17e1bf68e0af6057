/*
 * Resolves a call to a string by treating its resolved first argument as a variable name and
 * reading it from the project's dot-env file, whose location comes from LaravelIdeaSettings. The
 * file's parsed key-value map is held in a shared VirtualFileCache keyed by the file, so repeated
 * lookups reuse one parse. When the file is missing or lacks the key, the resolved second argument
 * serves as the default. Results carry the key's dependencies.
 */
package com.selvotec.plugin.common.stringValues.functionStringValues

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.selvotec.plugin.common.cache.VirtualFileCache
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.integrations.docker.DotEnvParser

class EnvFunction : FunctionStringValue {
    override fun get(
        function: FunctionReference,
        resolver: StringValueResolver,
        depth: Int
    ): StringValue? {
        val parametersAmount = function.parameters.size

        if (parametersAmount > 0) {
            val key = resolver.recursiveGet(function.parameters[0], depth + 1)
            if (key != null) {
                val envFile = LaravelIdeaSettings.getInstance(function.project).let {
                    it.getProjectFile(it.state.dotEnvFileLocation)
                }

                return if (envFile != null) {
                    if (parametersAmount > 1) {
                        getEnvValue(
                            envFile,
                            key.value
                        ) ?: resolver.recursiveGet(function.parameters[1], depth + 1)
                    } else {
                        getEnvValue(envFile, key.value)
                    }
                } else {
                    // When no env file is found, the second argument is resolved directly and used
                    // as the result.
                    resolver.recursiveGet(function.getParameter(1), depth + 1)
                }
                    ?.addDeps(key.dependencies)
            }
        }

        return null
    }

    fun getEnvValue(settings: LaravelIdeaSettings, key: String): StringValue? {
        val envFile =
            settings.getProjectFile(settings.state.dotEnvFileLocation) ?: return null
        return getEnvValue(envFile, key)
    }

    fun getEnvValue(envFile: VirtualFile, key: String): StringValue? {
        val valuesMap =
            cache.getCachedValue(envFile) { contents -> if (contents != null) DotEnvParser.parse(contents) else emptyMap() }
        return valuesMap[key]?.let { StringValue(it, listOf(envFile)) }
    }

    companion object {
        val INSTANCE = EnvFunction()

        private val cache =
            VirtualFileCache<Map<String, String>>("selvotec.dot_env_file_keys")
    }
}
