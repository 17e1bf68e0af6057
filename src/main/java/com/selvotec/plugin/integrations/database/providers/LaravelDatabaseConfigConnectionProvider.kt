/*
 * Builds database connection configurations from a Laravel project's resolved config values.
 * getConnectionInfos reads the settings once, then combines the connection named by
 * database.default with the Redis connections used by the cache. The default connection's driver
 * decides how it is read: sqlite as a project file path, and any other known driver as host and
 * port. When a required key is missing, a helper returns null or an empty list, so partial config
 * yields fewer entries instead of an error.
 */
package com.selvotec.plugin.integrations.database.providers

import com.intellij.openapi.project.Project
import com.selvotec.plugin.config.LaravelConfig
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.integrations.database.DatabaseConnectionConfig
import com.lorlalin.plugin_pack.strings.getFileNameFromPath

class LaravelDatabaseConfigConnectionProvider : DatabaseConnectionProvider {
    override fun getConnectionInfos(project: Project): List<DatabaseConnectionConfig> {
        val settings = LaravelIdeaSettings.getInstance(project)

        // The main database entry comes first and is dropped when null; Redis entries follow in
        // the order redisCacheConnections returns them.
        return listOfNotNull(
            getConnectionInfoFromDatabaseConfig(settings),
            *(redisCacheConnections(settings).toTypedArray())
        )
    }

    private fun getConnectionInfoFromDatabaseConfig(settings: LaravelIdeaSettings): DatabaseConnectionConfig? {
        // A missing database.default, a missing driver for that connection, or a driver that
        // getDriverIdFromConfig does not map ends the method with null.
        val databaseUsedConnection =
            LaravelConfig.getConfigValue(settings.config, "database.default")?.value ?: return null
        val databaseExpectedDriver = LaravelConfig.getConfigValue(
            settings.config,
            "database.connections.${databaseUsedConnection}.driver"
        )?.value ?: return null
        val databaseDriverId = getDriverIdFromConfig(databaseExpectedDriver) ?: return null

        var connectionInfo: DatabaseConnectionConfig?

        if (isNetworkedDataSource(databaseExpectedDriver)) {
            // The raw Laravel driver name, not the mapped id, picks the branch: "sqlite" goes
            // local, and every other mapped driver takes this networked path.
            connectionInfo = addNetworkedDatabase(
                settings = settings,
                databaseDriverId = databaseDriverId,
            )
        } else {
            connectionInfo = addLocalDatabase(
                settings = settings,
                databaseUsedConnection = databaseUsedConnection,
                databaseDriverId = databaseDriverId,
            )
        }

        return connectionInfo
    }

    private fun addNetworkedDatabase(
        settings: LaravelIdeaSettings,
        databaseDriverId: String,
    ): DatabaseConnectionConfig? {
        // The connection name is looked up again here because only the settings and driver id are
        // passed in.
        val databaseUsedConnection =
            LaravelConfig.getConfigValue(settings.config, "database.default")?.value ?: return null
        // Host and port are required; database, username and password may be null and are passed
        // through unchanged.
        val connectionHost = LaravelConfig.getConfigValue(
            settings.config,
            "database.connections.${databaseUsedConnection}.host"
        )?.value ?: return null
        val connectionPort = LaravelConfig.getConfigValue(
            settings.config,
            "database.connections.${databaseUsedConnection}.port"
        )?.value ?: return null
        val connectionDatabase =
            LaravelConfig.getConfigValue(
                settings.config,
                "database.connections.${databaseUsedConnection}.database"
            )?.value
        val connectionUsername =
            LaravelConfig.getConfigValue(
                settings.config,
                "database.connections.${databaseUsedConnection}.username"
            )?.value
        val connectionPassword =
            LaravelConfig.getConfigValue(
                settings.config,
                "database.connections.${databaseUsedConnection}.password"
            )?.value

        val connectionBuilder = StringBuilder()

        if (connectionUsername != null) {
            connectionBuilder.append("$connectionUsername:")
        }

        connectionBuilder.append(connectionHost)

        return DatabaseConnectionConfig(
            connectionBuilder.toString(),
            databaseDriverId,
            connectionHost,
            connectionPort,
            connectionDatabase,
            connectionUsername,
            connectionPassword
        )
    }

    private fun addLocalDatabase(
        settings: LaravelIdeaSettings,
        databaseUsedConnection: String,
        databaseDriverId: String
    ): DatabaseConnectionConfig? {
        // For sqlite the database key holds a file path, which must resolve through
        // settings.getProjectFile, or no entry is produced.
        val filePath = LaravelConfig.getConfigValue(
            settings.config,
            "database.connections.${databaseUsedConnection}.database"
        )?.value ?: return null
        val realPath = settings.getProjectFile(filePath) ?: return null

        // Name and database both come from the resolved file's path rather than the raw config
        // string.
        return DatabaseConnectionConfig(
            name = getFileNameFromPath(realPath.path),
            driver = databaseDriverId,
            database = realPath.path
        )
    }

    /**
     * Maps Laravel driver names to the driver ids stored in the config; any other name returns
     * null, which the caller treats as unsupported.
     */
    private fun getDriverIdFromConfig(config: String): String? {
        return when (config) {
            "sqlite" -> "sqlite.xerial"
            "mysql" -> "mysql.8"
            "pgsql" -> "postgresql"
            "sqlsrv" -> "sqlserver.ms"
            "oracle" -> "oracle.19"
            "redis" -> "redis"
            else -> null
        }
    }

    /**
     * Only reached with drivers that getDriverIdFromConfig accepts, so non-sqlite here means
     * mysql, pgsql, sqlsrv, oracle or redis.
     */
    private fun isNetworkedDataSource(database: String): Boolean {
        return database != "sqlite"
    }

    /**
     * Returns Redis connection(s) used by Laravel's cache driver, if `cache.default` is `redis`.
     */
    private fun redisCacheConnections(settings: LaravelIdeaSettings): List<DatabaseConnectionConfig> {
        // An absent cache.default, or any value other than "redis", gives an empty list.
        val cacheDriver =
            LaravelConfig.getConfigValue(settings.config, "cache.default")?.value ?: return emptyList()

        if (cacheDriver != "redis") {
            return emptyList()
        }

        // The "default" Redis connection is required; without its host or port nothing is
        // returned, even when a "cache" connection exists.
        val defaultConfig = getRedisConnectionConfig(settings, "default") ?: return emptyList()
        val cacheConfigInfo = getRedisConnectionConfig(settings, "cache")
        // The "cache" connection is added only when it is not equal to the default one, so
        // identical definitions appear once.
        val cacheConfig = cacheConfigInfo?.takeIf { it != defaultConfig }

        return listOfNotNull(
            defaultConfig,
            cacheConfig
        )
    }

    private fun getRedisConnectionConfig(settings: LaravelIdeaSettings, connection: String): DatabaseConnectionConfig? {
        val redisHost = LaravelConfig.getConfigValue(
            settings.config,
            "database.redis.$connection.host"
        )?.value ?: return null

        val redisPort = LaravelConfig.getConfigValue(
            settings.config,
            "database.redis.$connection.port"
        )?.value ?: return null

        val redisDatabase = LaravelConfig.getConfigValue(
            settings.config,
            "database.redis.$connection.database"
        )?.value

        val redisPassword = LaravelConfig.getConfigValue(
            settings.config,
            "database.redis.$connection.password"
        )?.value

        // The name embeds the connection key and host, e.g. "cache" on host "redis" gives "Redis
        // cache (redis)"; no username is read for Redis.
        return DatabaseConnectionConfig(
            name = "Redis $connection (${redisHost})",
            driver = "redis",
            hostname = redisHost,
            port = redisPort,
            database = redisDatabase,
            password = redisPassword
        )
    }
}
