package com.selvotec.plugin.integrations.docker

import com.selvotec.plugin.integrations.database.DatabaseConnectionConfig
import com.selvotec.plugin.integrations.database.DockerDatabaseType
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLValue

/**
 * YAML AST parser for Docker Compose files using IntelliJ Platform's bundled YAMLPsiElement API.
 */
object DockerComposeParsingUtil {

    /**
     * Parses the YAML [composeFile] and returns a [DatabaseConnectionConfig] for every service
     * whose Docker image matches a known database type in [DockerDatabaseType].
     *
     * Services for non-database images (web servers, caches, queues, etc.) are silently skipped.
     * The host is always set to "localhost". Credentials are taken from `environment`.
     */
    fun extractDatabaseServices(
        composeFile: YAMLFile,
        envVars: Map<String, String> = emptyMap()
    ): List<DatabaseConnectionConfig> {
        // Only the first YAML document is read; a root that is not a mapping yields no services.
        val root = composeFile.documents.firstOrNull()?.topLevelValue as? YAMLMapping ?: return emptyList()
        val services = root.getKeyValueByKey("services")?.value as? YAMLMapping ?: return emptyList()
        return services.keyValues.mapNotNull { extractServiceInfo(it, envVars) }
    }

    /**
     * Inspects [service] — a single `YAMLKeyValue` entry under `services:` — and returns a
     * [DatabaseConnectionConfig] if the image name matches a known database type, or `null` otherwise.
     * The host port is resolved through [extractHostPort].
     */
    fun extractServiceInfo(
        service: YAMLKeyValue,
        envVars: Map<String, String> = emptyMap()
    ): DatabaseConnectionConfig? {
        val sName = service.keyText
        val sConfig = service.value as? YAMLMapping ?: return null
        // Services without an `image:` key, such as build-only services, produce no config.
        val image = sConfig.getKeyValueByKey("image")?.valueText ?: return null
        val dbType = DockerDatabaseType.fromImage(image) ?: return null
        // This is null when no `ports:` entry publishes the database's default container port.
        val hostPort = extractHostPort(sConfig, dbType.defaultContainerPort, envVars)
        val envMap = extractEnvironment(sConfig, envVars)

        return DatabaseConnectionConfig(
            name = "$sName (docker-compose)",
            driver = dbType.driverId,
            hostname = "localhost",
            port = hostPort,
            database = dbType.databaseEnvKeys.firstNotNullOfOrNull { envMap[it] },
            username = dbType.userEnvKeys.firstNotNullOfOrNull { envMap[it] },
            password = dbType.passwordEnvKeys.firstNotNullOfOrNull { envMap[it] }
        )
    }

    /**
     * Returns the host-side port for the container port [defaultContainerPort] from the `ports:` list
     * in [serviceMapping], or `null` if no matching mapping is found.
     *
     * Handles both the short form (`"5432:5432"`, `"127.0.0.1:5432:5432"`) and the long form:
     * ```yaml
     * ports:
     *   - target: 5432
     *     published: 15432
     * ```
     * The host IP (first segment in the short form) is ignored. A long-form entry whose `target`
     * matches but has no `published` key yields `null`.
     *
     * @param defaultContainerPort The port the service listens on inside the container, as declared
     *   by [DockerDatabaseType.defaultContainerPort].
     */
    fun extractHostPort(
        serviceMapping: YAMLMapping,
        defaultContainerPort: Int,
        envVars: Map<String, String> = emptyMap()
    ): String? {
        val ports = serviceMapping.getKeyValueByKey("ports")?.value as? YAMLSequence ?: return null
        val defaultContPortStr = defaultContainerPort.toString()

        // Entries are scanned in declaration order, and the first match for the container port
        // wins.
        for (item in ports.items) {
            val value = item.value ?: continue
            when (value) {
                is YAMLScalar -> {
                    // Interpolation runs before splitting, so "${DB_PORT}:5432" is compared and
                    // returned using its resolved value.
                    val portStr = DotEnvParser.interpolate(value.textValue, envVars)
                    val parts = portStr.split(":")
                    // A single-part entry such as "5432" publishes no fixed host port, so it never
                    // matches.
                    if (parts.size >= 2) {
                        // Parts: [hostIp, hostPort, containerPort] (or shorter if no IP)
                        val containerPortInMapping = parts.last()
                        if (containerPortInMapping == defaultContPortStr) {
                            return parts[parts.size - 2]
                        }
                    }
                }
                is YAMLMapping -> {
                    // The target is compared as text, so an integer `target: 5432` and a quoted
                    // `"5432"` both match.
                    val target = value.getKeyValueByKey("target")?.valueText?.let { DotEnvParser.interpolate(it, envVars) }
                    if (target == defaultContPortStr) {
                        value.getKeyValueByKey("published")?.valueText?.let { return DotEnvParser.interpolate(it, envVars) }
                        // The first entry whose target matches ends the search, even when it has
                        // no `published` key; later entries are not examined.
                        return null
                    }
                }
            }
        }
        return null
    }

    /**
     * Returns all host-path → container-path bind mappings declared under every service's `volumes:`
     * key. Named volumes are not included (only bind mounts).
     *
     * Handles the YAML short form (`./data:/var/lib/postgresql/data`) and the long form with
     * explicit `source:`/`target:` keys. Duplicates are removed while preserving order.
     *
     * Only host paths that look like file-system paths are returned: paths starting with `./`,
     * `../`, or `/`, or exactly `.`.
     */
    fun extractVolumeMappings(composeFile: YAMLFile): List<VolumeMapping> {
        val root = composeFile.documents.firstOrNull()?.topLevelValue as? YAMLMapping ?: return emptyList()

        val services = root.getKeyValueByKey("services")?.value as? YAMLMapping ?: return emptyList()
        val mappings = mutableListOf<VolumeMapping>()

        for (service in services.keyValues) {
            val sConfig = service.value as? YAMLMapping ?: continue
            val volumesSeq = sConfig.getKeyValueByKey("volumes")?.value as? YAMLSequence ?: continue

            for (volumeItem in volumesSeq.items) {
                val itemValue = volumeItem.value
                when (itemValue) {
                    is YAMLScalar -> {
                        parseShortVolume(itemValue.textValue)?.let { mappings.add(it) }
                    }
                    is YAMLMapping -> {
                        parseLongVolume(itemValue)?.let { mappings.add(it) }
                    }
                }
            }
        }

        // Equality covers both paths, so only identical pairs collapse, and the first occurrence
        // keeps its position.
        return mappings.distinct()
    }

    /**
     * Parses a short-form volume string without using an external YAML library.
     * Short form: `host:container[:mode]`
     */
    private fun parseShortVolume(text: String): VolumeMapping? {
        // Splitting on every colon means "./data:/var/lib/data:ro" gives host "./data" and
        // container "/var/lib/data", and the mode is dropped. A named volume such as
        // "pgdata:/var/lib/data" fails the host check.
        val parts = text.trim().split(":")
        if (parts.size < 2) return null
        val host = parts[0]
        val container = parts[1]
        // Only include paths that look like file system paths (starting with . or /)
        if (isBindHost(host) && container.startsWith("/")) {
            return VolumeMapping(host, container)
        }
        return null
    }

    /**
     * Parses a long-form volume mapping YAML mapping.
     */
    private fun parseLongVolume(mapping: YAMLMapping): VolumeMapping? {
        val type = mapping.getKeyValueByKey("type")?.valueText
        val source = mapping.getKeyValueByKey("source")?.valueText ?: return null
        val target = mapping.getKeyValueByKey("target")?.valueText ?: return null

        // An explicit `type` takes precedence, so `type: volume` is excluded even when the source
        // looks like a path. Only an untyped entry falls back to the path check.
        val isBind = (type == "bind") || (type == null && isBindHost(source))
        if (isBind && target.startsWith("/")) {
            return VolumeMapping(source, target)
        }
        return null
    }

    private fun isBindHost(host: String): Boolean =
        host == "." || host.startsWith("./") || host.startsWith("../") || host.startsWith("/")

    /**
     * Returns all environment variables from every service in the Compose file, interpolating
     * variables using [envVars]. Later services override earlier ones on key collisions.
     */
    fun extractAllEnvironmentVars(
        composeFile: YAMLFile,
        envVars: Map<String, String> = emptyMap()
    ): Map<String, String> {
        val root = composeFile.documents.firstOrNull()?.topLevelValue as? YAMLMapping ?: return emptyMap()
        val services = root.getKeyValueByKey("services")?.value as? YAMLMapping ?: return emptyMap()
        val result = mutableMapOf<String, String>()
        for (service in services.keyValues) {
            val sConfig = service.value as? YAMLMapping ?: continue
            // Services are merged in declaration order, so a later service's value replaces an
            // earlier one for the same key.
            result.putAll(extractEnvironment(sConfig, envVars))
        }
        return result
    }

    /**
     * Parses the environment variables declared in the service mapping [serviceMapping].
     *
     * Supports both YAML environment forms:
     * - **Mapping form** — `environment: { DB: laravel, PORT: "5432" }`
     * - **Sequence form** — `environment: [ DB=laravel, PORT=5432 ]`
     *
     * In the sequence form, each item is split on the **first** `=` to preserve values that contain
     * `=` (e.g., Base-64 secrets). In the mapping form, entries with empty values are omitted.
     * Returns an empty map when the service has no `environment:` key.
     */
    fun extractEnvironment(
        serviceMapping: YAMLMapping,
        envVars: Map<String, String> = emptyMap()
    ): Map<String, String> {
        val envKv = serviceMapping.getKeyValueByKey("environment") ?: return emptyMap()
        val envValue = envKv.value ?: return emptyMap()
        val env = mutableMapOf<String, String>()

        when (envValue) {
            // environment: { DB: laravel, PORT: 5432 }
            is YAMLMapping -> {
                for (envKV in envValue.keyValues) {
                    val value = envKV.valueText
                    // A key with no value, such as `DB:`, yields empty text and is skipped here.
                    // The sequence form below keeps "DB=" as an empty string.
                    if (value.isNotEmpty()) {
                        env[envKV.keyText] = DotEnvParser.interpolate(value, envVars)
                    }
                }
            }
            // environment: [ DB=laravel, PORT=5432 ]
            is YAMLSequence -> {
                for (item in envValue.items) {
                    val scalar = item.value as? YAMLScalar ?: continue
                    val envStr = scalar.textValue
                    val eqIdx = envStr.indexOf('=')
                    // Requiring the index to be above zero drops items with no '=' (bare names
                    // like "DB") and items with an empty key such as "=x".
                    if (eqIdx > 0) {
                        // Splitting at the first '=' turns "SECRET=a=b" into key "SECRET" with
                        // value "a=b".
                        env[envStr.substring(0, eqIdx)] = DotEnvParser.interpolate(envStr.substring(eqIdx + 1), envVars)
                    }
                }
            }
            else -> {}
        }

        return env
    }

    /**
     * Returns the relative file paths declared by `env_file` anywhere in the Compose file,
     * including both top-level and per-service declarations. Per-service paths already present
     * are skipped, preserving order.
     *
     * `env_file` can appear at the top level or within an individual service mapping.
     * Three value forms are handled:
     * - **Plain string** — `env_file: .env.local`
     * - **Sequence of strings** — `env_file: [.env.local, .env.production]`
     * - **Sequence of `{path: …}` mappings** — the long form
     *
     * The returned strings are relative paths as declared in the file (e.g., `.env.local`,
     * `config/docker.env`). Resolve them against the project root before reading.
     */
    fun extractEnvFilePaths(composeFile: YAMLFile): List<String> {
        val result = mutableListOf<String>()
        // The result list is returned even on early exit, so callers always get a list, possibly
        // empty.
        val root = composeFile.documents.firstOrNull()?.topLevelValue as? YAMLMapping ?: return result

        // Top-level paths come first and are added without checking for duplicates among
        // themselves.
        root.getKeyValueByKey("env_file")?.value?.let { envFileValue ->
            result.addAll(parseEnvFileValue(envFileValue))
        }

        val services = root.getKeyValueByKey("services")?.value as? YAMLMapping ?: return result
        for (service in services.keyValues) {
            val sConfig = service.value as? YAMLMapping ?: continue
            val envFileValue = sConfig.getKeyValueByKey("env_file")?.value ?: continue
            // Per-service paths are added only if not already listed, so a path shared by several
            // services appears once, in its first position.
            parseEnvFileValue(envFileValue).forEach { if (it !in result) result.add(it) }
        }

        return result
    }

    /**
     * Normalises an `env_file` value node to a list of path strings.
     *
     * Handles three YAML shapes: a bare scalar (single path), a YAML sequence of scalars,
     * and a YAML sequence of `{path: …}` mappings (long form). Blank entries
     * and non-scalar/non-mapping content is filtered out. Returns an empty list for any
     * unrecognised node type.
     */
    private fun parseEnvFileValue(value: YAMLValue): List<String> = when (value) {
        is YAMLScalar -> listOf(value.textValue).filter { it.isNotBlank() }
        is YAMLSequence -> value.items.mapNotNull { item ->
            when (val itemVal = item.value) {
                is YAMLScalar -> itemVal.textValue.takeIf { it.isNotBlank() }
                is YAMLMapping -> itemVal.getKeyValueByKey("path")?.valueText?.takeIf { it.isNotBlank() }
                else -> null
            }
        }
        else -> emptyList()
    }

    /**
     * A single host-path → container-path bind mount extracted from a `volumes:` entry.
     *
     * @property hostPath The path on the developer's machine as written in the Compose file
     *   (relative paths are not resolved against the project root at extraction time).
     * @property containerPath The absolute path inside the container (always begins with `/`).
     */
    data class VolumeMapping(val hostPath: String, val containerPath: String)
}
