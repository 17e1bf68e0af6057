/*
 * Checks how Docker image references map to database types, and how JDBC urls are built from a
 * driver id, host, port and database.
 */
package com.selvotec.plugin.integrations.database

import com.selvotec.plugin.integrations.database.DockerDatabaseType.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DockerDatabaseTypeTest {
	@Test
	fun `knows database images by name, tag and registry path`() {
		// Case, tag and registry path do not affect the result. mysql-proxy, although it starts
		// with mysql, gives null, as does nginx.
		val images = listOf("mysql:8.0", "MariaDB:11", "postgres", "docker.io/library/postgres:16-alpine", "mcr.microsoft.com/mssql/server:2022-latest",
			"gvenzl/oracle-free:23-slim", "redis:7", "nginx:latest", "mysql-proxy")
		assertEquals(listOf(MYSQL, MARIADB, POSTGRESQL, POSTGRESQL, SQLSERVER, ORACLE, REDIS, null, null),
			images.map { DockerDatabaseType.fromImage(it) })
	}

	@Test
	fun `builds the JDBC url of each database type`() {
		// The expected list follows the order of the enum's entries, so adding or reordering an
		// entry changes this check. MariaDB uses the mysql url form. Without a database name,
		// sqlserver and oracle add nothing, while redis ends with a slash. sqlite takes the
		// database as a path and needs no host, and an unknown driver such as h2.unified gives
		// null.
		assertEquals(listOf(
			"jdbc:mysql://localhost:3306/app", "jdbc:mysql://localhost:3306/app", "jdbc:postgresql://localhost:5432/app",
			"jdbc:sqlserver://localhost:1433;databaseName=app", "jdbc:oracle:thin:@localhost:1521/app", "jdbc:redis://localhost:6379/app",
		), DockerDatabaseType.entries.map { DataSourceFactory.buildJdbcUrl(it.driverId, "localhost", it.defaultContainerPort.toString(), "app") })
		// without a database name, and the drivers that no docker image gives
		assertEquals(listOf("jdbc:sqlserver://db:1433", "jdbc:oracle:thin:@db:1521", "jdbc:redis://db:6379/", "jdbc:sqlite:/app/database/database.sqlite", null),
			listOf(
				DataSourceFactory.buildJdbcUrl("sqlserver.ms", "db", "1433", null),
				DataSourceFactory.buildJdbcUrl("oracle.19", "db", "1521"),
				DataSourceFactory.buildJdbcUrl("redis", "db", "6379", null),
				DataSourceFactory.buildJdbcUrl("sqlite.xerial", database = "/app/database/database.sqlite"),
				DataSourceFactory.buildJdbcUrl("h2.unified", "db", "9092", "app"),
			))
	}
}
