/*
 * Checks how the Laravel Cloud API client turns each endpoint's JSON into models, with no network.
 * Reflection swaps the client's HTTP client for `Answering`, which looks up the full request URI
 * in a map of canned bodies. A URI the client builds that is not a key, query string included,
 * gets a 404 with an empty body. The single test first feeds organization, environment,
 * deployment, log and database-cluster answers. It then compares the parsed models field by field.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.api

import com.selvotec.plugin.integrations.database.DatabaseConnectionConfig
import com.selvotec.plugin.toolwindow.laravelCloud.model.DeploymentStatus
import com.selvotec.plugin.toolwindow.laravelCloud.model.EnvironmentStatus
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.net.Authenticator
import java.net.CookieHandler
import java.net.ProxySelector
import java.net.http.HttpClient
import java.net.http.HttpHeaders
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.time.Instant
import java.util.Optional
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLParameters
import javax.net.ssl.SSLSession

/** The client's parsing of each endpoint's answer; its HTTP client is swapped for one that answers from a map, with no network. */
class LaravelCloudApiClientTest {
	/**
	 * Every map key starts with this base, and the keys must equal the client's request URIs
	 * exactly.
	 */
	private val api = "https://cloud.laravel.com/api"

	/**
	 * getDeclaredField throws if the client has no field named httpClient. The token is never
	 * checked because `Answering` ignores request headers.
	 */
	private fun clientAnswering(vararg answers: Pair<String, String>) = LaravelCloudApiClient("token").also { client ->
		LaravelCloudApiClient::class.java.getDeclaredField("httpClient").apply { isAccessible = true }.set(client, Answering(answers.toMap()))
	}

	@Test
	fun `parses each endpoint's answer`() {
		// env-2 carries only a few attributes, so it exercises the defaults for everything
		// missing. No deployments are answered for it, so its deployment lookup gets a 404.
		val environments = """{"data":[
			{"id":"env-1","attributes":{"name":"Production","slug":"production","status":"running","vanity_domain":"shop.laravel.cloud",
				"php_major_version":"8.4","build_command":"composer install","node_version":"22","deploy_command":"php artisan migrate --force",
				"uses_octane":true,"uses_hibernation":false,"uses_push_to_deploy":true,"uses_deploy_hook":false,"created_at":"2024-01-01T00:00:00Z",
				"environment_variables":[{"key":"APP_ENV","value":"production"}]}},
			{"id":"env-2","attributes":{"name":"Preview","slug":"preview","status":"paused","vanity_domain":"http://preview.test"}}]}"""
		// Only the first deployment, dep-9, feeds the environment's deployment fields; dep-8 with
		// empty attributes is not reflected in them. In the cluster answer, the schema id "gone"
		// has no included entry. The entry d1 has type databases, not databaseSchemas.
		val client = clientAnswering(
			"$api/meta/organization" to """{"data":{"attributes":{"slug":"acme"}}}""",
			"$api/applications/app-1/environments" to environments,
			"$api/environments/env-1/deployments" to """{"data":[{"id":"dep-9","attributes":{"branch_name":"main","commit_author":"Taylor",
				"finished_at":"2024-05-01T10:00:00Z","status":"deployment.failed","failure_reason":"Migration failed"}},{"id":"dep-8","attributes":{}}]}""",
			"$api/deployments/dep-9/logs" to """{"data":{"build":{"available":true,"steps":[
				{"step":1,"description":"Install","status":"success","time":"3s","output":"composer install\n{\"ok\":true}"},
				{"step":2,"description":"Assets","status":"success","time":"1s","output":""}]},"deploy":{"available":false}}}""",
			"$api/databases/clusters?include=databases,schemas" to """{"data":[
				{"attributes":{"name":"main","status":"available","type":"neon_serverless_postgres_17",
					"connection":{"hostname":"pg.cloud","port":5432,"username":"u","password":"p"}},
					"relationships":{"schemas":{"data":[{"id":"s1"},{"id":"s2"},{"id":"gone"}]}}},
				{"attributes":{"name":"old","status":"creating","type":"laravel_mysql_8","connection":{"hostname":"h"}},
					"relationships":{"schemas":{"data":[{"id":"s3"}]}}},
				{"attributes":{"name":"legacy","status":"available","type":"aws_rds_mysql_8","connection":{"hostname":"my.cloud","port":"3306"}},
					"relationships":{"schemas":{"data":[{"id":"s3"}]}}}],
				"included":[{"id":"s1","type":"databaseSchemas","attributes":{"name":"shop"}},{"id":"s2","type":"databaseSchemas","attributes":{"name":"stats"}},
					{"id":"s3","type":"databaseSchemas","attributes":{"name":"legacy"}},{"id":"d1","type":"databases","attributes":{"name":"not a schema"}}]}""",
		)

		assertEquals("acme", client.fetchOrganizationSlug())
		// An empty slug comes back as null, not as an empty string.
		assertNull(clientAnswering("$api/meta/organization" to """{"data":{"attributes":{"slug":""}}}""").fetchOrganizationSlug())

		// Destructuring needs at least two environments in the result, in answer order.
		val (production, preview) = client.fetchEnvironments("app-1")
		assertEquals(listOf("env-1", "Production", "production", EnvironmentStatus.LIVE, "https://shop.laravel.cloud", "8.4", "composer install",
			"22", "php artisan migrate --force", true, false, true, false, listOf("APP_ENV" to "production"), "2024-01-01T00:00:00Z"),
			with(production) { listOf(id, name, slug, status, vanityDomain, phpMajorVersion, buildCommand, nodeVersion, deployCommand,
				usesOctane, usesHibernation, usesPushToDeploy, usesDeployHook, environmentVariables, createdAt) })
		// ownerName comes from commit_author, and finished_at is parsed into an Instant.
		assertEquals(listOf("dep-9", DeploymentStatus.DEPLOYMENT_FAILED, "main", "Taylor", Instant.parse("2024-05-01T10:00:00Z"), "Migration failed"),
			with(production) { listOf(deploymentId, deploymentStatus, branchName, ownerName, lastDeployedAt, lastDeploymentFailureReason) })
		// an unknown status counts as running; a domain with a scheme stays; no deployments answered leaves the deployment unknown
		assertEquals(listOf(EnvironmentStatus.LIVE, "http://preview.test", null, DeploymentStatus.UNKNOWN, ""),
			with(preview) { listOf(status, vanityDomain, deploymentId, deploymentStatus, branchName) })

		// The log starts with an empty line, then a section header and a blank line. Each step
		// reads "[step] description — status (time)", with its output lines indented two spaces.
		// The JSON line `{"ok":true}` is pretty-printed into one multi-line element. Step 2's
		// empty output adds no line, and the unavailable deploy section adds none either.
		assertEquals(listOf("", "=== Build ===", "", "[1] Install — success (3s)", "  composer install", "  {\n    \"ok\" : true\n  }\n",
			"[2] Assets — success (1s)"), client.fetchDeploymentLogs("dep-9"))

		// The cluster-level config has no database; withDatabase fills one in per schema.
		val postgres = DatabaseConnectionConfig("main", "postgresql", "pg.cloud", "5432", null, "u", "p")
		// The result has one config per known schema, in relationship order, so "main" gives shop
		// then stats and drops "gone". The cluster "old", still creating and with only a hostname,
		// yields nothing. "legacy" maps aws_rds_mysql_8 to "mysql.8" and keeps the string port
		// "3306", with no credentials.
		assertEquals(listOf(postgres.withDatabase("shop"), postgres.withDatabase("stats"),
			DatabaseConnectionConfig("legacy", "mysql.8", "my.cloud", "3306", "legacy")), client.fetchDatabaseClusters())
	}

	/**
	 * Only the synchronous send is implemented, so the client under test must call send rather
	 * than sendAsync.
	 */
	private class Answering(private val answers: Map<String, String>) : HttpClient() {
		override fun <T> send(request: HttpRequest, handler: HttpResponse.BodyHandler<T>): HttpResponse<T> {
			// The lookup uses the whole URI string, so a missing or reordered query parameter
			// misses the answer.
			val body = answers[request.uri().toString()]
			return object : HttpResponse<T> {
				/**
				 * Unknown URIs answer 404 with an empty body.
				 */
				override fun statusCode() = if (body == null) 404 else 200
				/**
				 * The body handler is ignored and the String body is cast to T. This only holds if
				 * the client asks for a String body.
				 */
				@Suppress("UNCHECKED_CAST")
				override fun body() = body.orEmpty() as T
				override fun request() = request
				override fun previousResponse() = Optional.empty<HttpResponse<T>>()
				/**
				 * The filter accepts every header, over an empty map, giving an empty header set.
				 */
				override fun headers() = HttpHeaders.of(emptyMap()) { _, _ -> true }
				override fun sslSession() = Optional.empty<SSLSession>()
				override fun uri() = request.uri()
				override fun version() = Version.HTTP_1_1
			}
		}
		/**
		 * Both async variants throw, so any async call fails the test.
		 */
		override fun <T> sendAsync(request: HttpRequest, handler: HttpResponse.BodyHandler<T>): CompletableFuture<HttpResponse<T>> =
			throw UnsupportedOperationException()
		override fun <T> sendAsync(request: HttpRequest, handler: HttpResponse.BodyHandler<T>, push: HttpResponse.PushPromiseHandler<T>?):
			CompletableFuture<HttpResponse<T>> = throw UnsupportedOperationException()
		/**
		 * The remaining configuration accessors return empty or default values.
		 */
		override fun cookieHandler() = Optional.empty<CookieHandler>()
		override fun connectTimeout() = Optional.empty<Duration>()
		override fun followRedirects() = Redirect.NEVER
		override fun proxy() = Optional.empty<ProxySelector>()
		override fun sslContext(): SSLContext = SSLContext.getDefault()
		override fun sslParameters() = SSLParameters()
		override fun authenticator() = Optional.empty<Authenticator>()
		override fun version() = Version.HTTP_1_1
		override fun executor() = Optional.empty<Executor>()
	}
}
