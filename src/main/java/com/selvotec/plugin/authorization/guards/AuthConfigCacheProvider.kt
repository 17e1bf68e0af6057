/*
 * Derives guard-to-user-class data from an auth config file and caches it per file. compute reads
 * the file's flattened config keys and links each guards.<g>.provider to the model class under
 * providers.<p>.model. getGuardsInfo checks each auth config file in turn and returns the first
 * non-null cached result. When no file yields data, it falls back to a "web" guard whose class
 * comes from the settings' user class names.
 */
package com.selvotec.plugin.authorization.guards

import com.intellij.psi.util.CachedValueProvider
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.common.cache.CacheProviderWithSettings
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.config.getAllConfigKeyValues
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.directorySplit

class AuthConfigCacheProvider(
    private val phpFile: PhpFile,
    settings: LaravelIdeaSettings,
) : CacheProviderWithSettings<GuardsInfo>(
    phpFile,
    settings,
) {
    override fun compute(): CachedValueProvider.Result<GuardsInfo> {
        val config = phpFile.getAllConfigKeyValues()
        val defaultGuard = config["defaults.guard"]
        // Example: guards.api.provider = "users" and providers.users.model = "App\Models\User"
        // yield "api" mapped to the normalized model name. A guard with a null provider or with no
        // model entry is dropped.
        val guards = config
            .filterKeys { it.startsWith("guards.") && it.endsWith(".provider") }
            .mapNotNull { (clazzKey, providerKey) ->
                clazzKey
                    .removePrefix("guards.")
                    .removeSuffix(".provider")
                    .let { guard -> providerKey?.let { config["providers.$it.model"] }?.let { guard to it.getNormalizedNamespace() } }
            }
            .toMap()

        if (defaultGuard == null && guards.isEmpty()) {
            // A null result lets getGuardsInfo move on to the next auth config file.
            return CachedValueProvider.Result.create(null, phpFile)
        }

        return CachedValueProvider.Result.create(
            if (guards.isNotEmpty()) {
                // The default can name a guard absent from the map; GuardsInfo then falls back to
                // the first class in it.
                GuardsInfo(defaultGuard ?: "web", guards)
            } else {
                // Only a default guard is configured here, so it is mapped to the first class from
                // the settings.
                GuardsInfo(
                    defaultGuard ?: "web",
                    mapOf((defaultGuard ?: "web") to getOldStyleUserClasses(settings).first()),
                )
            },
            phpFile,
        )
    }

    companion object {
        private val guardsCache = PsiElementCache<GuardsInfo>("selvotec.auth_guards_file")

        private fun getOldStyleUserClasses(settings: LaravelIdeaSettings): List<String> {
            // ifEmpty ensures at least one entry, so the callers' first() cannot fail.
            return settings.state.userClassName
                .directorySplit()
                .map { it.getNormalizedNamespace() }
                .ifEmpty { listOf("\\App\\User") }
        }

        fun getGuardsInfo(settings: LaravelIdeaSettings): GuardsInfo {
            // File order decides which file's guards win.
            settings.config.getFilesForKey("auth").forEach {
                guardsCache.getCachedValue(it.second, AuthConfigCacheProvider(it.second, settings))?.let { result ->
                    return result
                }
            }

            return GuardsInfo(
                "web",
                mapOf("web" to getOldStyleUserClasses(settings).first()),
            )
        }
    }
}
