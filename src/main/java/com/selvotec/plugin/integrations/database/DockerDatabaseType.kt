/*
 * Maps a container image name to a known database kind. Each kind carries its driver id, its port
 * inside the container, and the environment variable names that may hold the database, user and
 * password. fromImage lowercases the name, drops the tag, and returns the first constant whose
 * patterns match, or null. Empty key lists, as for REDIS, give no values from the environment, and
 * a null defaultUser gives no fallback user.
 */
package com.selvotec.plugin.integrations.database

enum class DockerDatabaseType(
    val imagePatterns: List<String>,
    val driverId: String,
    val defaultContainerPort: Int,
    val databaseEnvKeys: List<String>,
    val userEnvKeys: List<String>,
    val passwordEnvKeys: List<String>,
    val defaultUser: String?,
) {
    MYSQL(
        imagePatterns = listOf("mysql"),
        driverId = "mysql.8",
        defaultContainerPort = 3306,
        databaseEnvKeys = listOf("MYSQL_DATABASE"),
        userEnvKeys = listOf("MYSQL_USER"),
        passwordEnvKeys = listOf("MYSQL_PASSWORD", "MYSQL_ROOT_PASSWORD"),
        defaultUser = "root",
    ),
    /**
     * MariaDB images accept both MARIADB_ and MYSQL_ variable names, so each list holds both, with
     * the MARIADB_ names first.
     */
    MARIADB(
        imagePatterns = listOf("mariadb"),
        driverId = "mariadb.10",
        defaultContainerPort = 3306,
        databaseEnvKeys = listOf("MARIADB_DATABASE", "MYSQL_DATABASE"),
        userEnvKeys = listOf("MARIADB_USER", "MYSQL_USER"),
        passwordEnvKeys = listOf(
            "MARIADB_PASSWORD",
            "MARIADB_ROOT_PASSWORD",
            "MYSQL_PASSWORD",
            "MYSQL_ROOT_PASSWORD",
        ),
        defaultUser = "root",
    ),
    POSTGRESQL(
        imagePatterns = listOf("postgres"),
        driverId = "postgresql",
        defaultContainerPort = 5432,
        databaseEnvKeys = listOf("POSTGRES_DB"),
        userEnvKeys = listOf("POSTGRES_USER"),
        passwordEnvKeys = listOf("POSTGRES_PASSWORD"),
        defaultUser = "postgres",
    ),
    /**
     * There are no database or user variables here, so the user can only come from the defaultUser
     * "sa".
     */
    SQLSERVER(
        imagePatterns = listOf("mcr.microsoft.com/mssql/server", "mssql/server", "microsoft/mssql-server-linux", "microsoft/mssql-server-windows", "mssql"),
        driverId = "sqlserver.ms",
        defaultContainerPort = 1433,
        databaseEnvKeys = emptyList(),
        userEnvKeys = emptyList(),
        passwordEnvKeys = listOf("SA_PASSWORD", "MSSQL_SA_PASSWORD"),
        defaultUser = "sa",
    ),
    ORACLE(
        imagePatterns = listOf("gvenzl/oracle-xe", "gvenzl/oracle-free", "oracle", "oracle-xe", "oracle-free"),
        driverId = "oracle.19",
        defaultContainerPort = 1521,
        databaseEnvKeys = listOf("ORACLE_DATABASE"),
        userEnvKeys = listOf("APP_USER"),
        passwordEnvKeys = listOf("APP_USER_PASSWORD", "ORACLE_PASSWORD"),
        defaultUser = null,
    ),
    REDIS(
        imagePatterns = listOf("redis"),
        driverId = "redis",
        defaultContainerPort = 6379,
        databaseEnvKeys = emptyList(),
        userEnvKeys = emptyList(),
        passwordEnvKeys = emptyList(),
        defaultUser = null,
    );

    companion object {
        /**
         * For example, "docker.io/library/postgres:16" becomes "docker.io/library/postgres", which
         * ends with "/postgres" and yields POSTGRESQL.
         */
        fun fromImage(image: String): DockerDatabaseType? {
            // Drop the tag, then match the image name exactly or as the last path segment(s)
            val normalized = image.lowercase().split(":").first()
            // Constants are tried in declaration order, so if patterns of two types both match,
            // the earlier type wins.
            return entries.firstOrNull { type ->
                type.imagePatterns.any { pattern ->
                    normalized == pattern || normalized.endsWith("/$pattern")
                }
            }
        }
    }
}
