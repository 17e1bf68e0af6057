/*
 * Wraps the Laravel Cloud REST API behind bearer-token GET requests and turns its JSON responses
 * into application, environment, deployment-log and database-connection values. Most calls go
 * through the shared get helper, which sends with a ten-second timeout and throws ApiException on
 * any status other than 200. fetchApplications builds its own client and request instead of using
 * that helper. fetchEnvironments enriches each parsed environment with the first deployment its
 * endpoint returns, fetched in parallel. Parsing uses Jackson trees, except the database cluster
 * listing, which uses Gson.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.api

import com.fasterxml.jackson.core.util.DefaultIndenter
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.util.text.nullize
import com.selvotec.plugin.integrations.database.DatabaseConnectionConfig
import com.selvotec.plugin.toolwindow.laravelCloud.model.Application
import com.selvotec.plugin.toolwindow.laravelCloud.model.DeploymentStatus
import com.selvotec.plugin.toolwindow.laravelCloud.model.Environment
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.time.Instant

class LaravelCloudApiClient(private val token: String) {

    companion object {
        private const val BASE_URL = "https://cloud.laravel.com/api"
    }

    /**
     * Turns the environments response body into the base Environment values that fetchEnvironments
     * then enriches.
     */
    private val parser = EnvironmentListParser()
    /**
     * Shared by get, including the concurrent calls made from the parallel stream in
     * fetchEnvironments; java.net.http.HttpClient instances support concurrent use.
     */
    private val httpClient = HttpClient.newHttpClient()
    private val mapper = ObjectMapper()

    /** Fetches the organization slug belonging to this token, or null if it is empty. */
    fun fetchOrganizationSlug(): String? {
        val json = get("$BASE_URL/meta/organization")
        // path yields a missing node rather than null, so an absent data or attributes object
        // falls through to the asText default.
        val attrs = mapper.readTree(json).path("data").path("attributes")
        return attrs.path("slug").asText("").nullize()
    }

    fun fetchApplications(): List<Application> {
        val client = HttpClient.newHttpClient()
        val request = HttpRequest.newBuilder()
            .uri(URI.create("$BASE_URL/applications"))
            .header("Authorization", "Bearer $token")
            .header("Accept", "application/json")
            .timeout(Duration.ofSeconds(10))
            .GET()
            .build()
        val response = client.send(request, HttpResponse.BodyHandlers.ofString())
        // Only exactly 200 is accepted, so other 2xx codes are reported as failures too.
        if (response.statusCode() != 200) {
            throw ApiException("HTTP ${response.statusCode()} fetching applications")
        }
        val mapper = ObjectMapper()
        val data = mapper.readTree(response.body()).path("data")
        // If data is missing, the missing node has no elements and the result is an empty list.
        return data.map { node ->
            val attrs = node.path("attributes")
            Application(
                id = node.path("id").asText(),
                name = attrs.path("name").asText(),
                slug = attrs.path("slug").asText(),
                region = attrs.path("region").asText(),
                slackChannel = attrs.path("slack_channel").asText(""),
                avatarUrl = attrs.path("avatar_url").asText(""),
                createdAt = attrs.path("created_at").asText(),
                repositoryFullName = attrs.path("repository").path("full_name").asText(""),
                repositoryDefaultBranch = attrs.path("repository").path("default_branch").asText(""),
            )
        }
    }

    fun fetchEnvironments(applicationId: String): List<Environment> {
        val json = get("$BASE_URL/applications/$applicationId/environments")
        val baseEnvironments = parser.parse(json)

        // Issues one deployments request per environment concurrently; toList keeps the parsed
        // order, since map on an ordered stream preserves encounter order.
        return baseEnvironments.parallelStream()
            .map { env ->
                val info = fetchLastDeploymentInfo(env.id)
                    ?: return@map env
                env.copy(
                    deploymentId = info.id,
                    deploymentStatus = info.status,
                    branchName = info.branchName ?: "",
                    ownerName = info.commitAuthor,
                    lastDeployedAt = info.finishedAt?.let {
                        // An unparseable timestamp becomes null instead of failing the whole
                        // listing.
                        try { Instant.parse(it) } catch (_: Throwable) { null }
                    },
                    lastDeploymentFailureReason = info.failureReason,
                )
            }.toList()
    }

    /**
     * Only ApiException is swallowed here; I/O errors from send or JSON parse errors propagate and
     * abort fetchEnvironments.
     */
    private fun fetchLastDeploymentInfo(environmentId: String): DeploymentInfo? {
        val json = try {
            get("$BASE_URL/environments/$environmentId/deployments")
        } catch (e: ApiException) {
            return null
        }
        val data = mapper.readTree(json).path("data")
        // Only the first array element is used; an empty or missing array yields null.
        val first = data.firstOrNull() ?: return null
        val attrs = first.path("attributes")

        val id = first.path("id").asText()
        val branchName = attrs.path("branch_name").asText("").nullize()
        val commitAuthor = attrs.path("commit_author").asText("").nullize()
        // A JSON null reads as the text "null" here, which Instant.parse then rejects, so it ends
        // up as a null lastDeployedAt.
        val finishedAt = attrs.path("finished_at").asText().nullize()
        // The hasNonNull check keeps an explicit JSON null from becoming the text "null".
        val failureReason = if (attrs.hasNonNull("failure_reason")) {
            attrs.path("failure_reason").asText().nullize()
        } else null
        val statusStr = attrs.path("status").asText()
        val status = DeploymentStatus.fromApiValue(statusStr)

        return DeploymentInfo(id, branchName, commitAuthor, failureReason, finishedAt, status)
    }

    private fun get(url: String): String {
        val request = HttpRequest.newBuilder()
            .uri(URI.create(url))
            .header("Authorization", "Bearer $token")
            .header("Accept", "application/json")
            .timeout(Duration.ofSeconds(10))
            .GET()
            .build()
        // Blocks the calling thread; the request timeout bounds the wait for the response.
        val response = httpClient.send(request, HttpResponse.BodyHandlers.ofString())
        if (response.statusCode() != 200) {
            throw ApiException("HTTP ${response.statusCode()} for $url")
        }
        return response.body()
    }

    fun fetchDeploymentLogs(deploymentId: String): List<String> {
        val json = get("$BASE_URL/deployments/$deploymentId/logs")
        val data = mapper.readTree(json).path("data")

        val lines = mutableListOf<String>()
        // Phases are emitted build first, then deploy; a phase whose available flag is not true is
        // omitted along with its header.
        for (phase in listOf("build", "deploy")) {
            val phaseNode = data.path(phase)
            if (!phaseNode.path("available").asBoolean()) continue

            lines += ""
            // For example, "build" becomes "=== Build ===".
            lines += "=== ${phase.replaceFirstChar { it.uppercase() }} ==="
            lines += ""

            val steps = phaseNode.path("steps")
            for (step in steps) {
                val stepNum = step.path("step").asText()
                val description = step.path("description").asText()
                val status = step.path("status").asText()
                val time = step.path("time").asText()
                // For example: "[1] Install — success (3s)".
                lines += "[$stepNum] $description — $status ($time)"
                val output = step.path("output").asText("")
                if (output.isNotBlank()) {
                    // Each output line is indented two spaces; lines() splits on \n, \r\n and \r.
                    for (outLine in output.lines()) {
                        lines += "  ${getLogLines(outLine)}"
                    }
                }
            }
        }
        return lines
    }

    private fun getLogLines(string: String): String {
        // Only lines beginning with "{" are tried as JSON; arrays and indented objects pass
        // through as-is.
        if (!string.startsWith("{")) return string
        return try {
            val prettyPrinter = DefaultPrettyPrinter()
            prettyPrinter.indentArraysWith(DefaultIndenter("  ", "\n"))
            val prettyJson = mapper.writer(prettyPrinter).writeValueAsString(mapper.readTree(string))
            // The returned string holds embedded newlines, each followed by two spaces so
            // continuation lines line up under the caller's prefix; the trailing newline leaves a
            // blank gap after the block.
            prettyJson.replace("\n", "\n  ") + "\n"
        } catch (e: Exception) {
            // Text that starts with "{" but is not valid JSON is kept verbatim.
            string
        }
    }

    fun fetchDatabaseClusters(): List<DatabaseConnectionConfig> {
        val responseBody = get("$BASE_URL/databases/clusters?include=databases,schemas")
        val root = JsonParser.parseString(responseBody).asJsonObject

        // getAsJsonArray returns null for an absent member, so a response without data or included
        // yields no configs.
        val data = root.getAsJsonArray("data") ?: return emptyList()
        val included = root.getAsJsonArray("included") ?: return emptyList()

        val result = mutableListOf<DatabaseConnectionConfig>()

        // (id, name) pairs
        val schemaNames = included
            .filter { it.asJsonObject.getStringValue("type") == "databaseSchemas" }
            .mapNotNull { schema ->
                val obj = schema.asJsonObject
                val id = obj.getStringValue("id") ?: return@mapNotNull null
                val name = obj.getAsJsonObject("attributes")?.getStringValue("name") ?: return@mapNotNull null
                id to name
            }
        // Without any schema entries no configs are produced, even if clusters exist.
        if (schemaNames.isEmpty()) return emptyList()

        for (clusterElem in data) {
            val cluster = clusterElem.asJsonObject
            val attributes = cluster.getAsJsonObject("attributes") ?: continue

            // Only ready instances
            if (attributes.getStringValue("status") != "available") continue

            val type = attributes.getStringValue("type") ?: ""
            val connection = attributes.getAsJsonObject("connection") ?: continue
            val schemas = cluster.getAsJsonObject("relationships")
                ?.getAsJsonObject("schemas")
                ?.getAsJsonArray("data") ?: continue

            // Connection fields stay null when absent from the response; one copy per schema is
            // derived from this value through withDatabase.
            val baseConfig = DatabaseConnectionConfig(
                name = attributes.getStringValue("name") ?: "",
                driver = mapTypeToDriver(type),
                hostname = connection.getStringValue("hostname"),
                port = connection.getStringValue("port"),
                username = connection.getStringValue("username"),
                password = connection.getStringValue("password")
            )

            for (schemaRef in schemas) {
                val schemaId = schemaRef.asJsonObject.getStringValue("id") ?: continue
                // A schema reference whose id is not in the included list is skipped.
                val schemaName = schemaNames.firstOrNull { it.first == schemaId }?.second ?: continue

                result.add(baseConfig.withDatabase(schemaName))
            }
        }

        return result
    }

    // --- helpers ---

    private fun JsonObject.getStringValue(name: String): String? {
        val elem = this.get(name)
        // A numeric value such as port 3306 comes back as "3306"; a nested object or array would
        // make asString throw.
        return if (elem == null || elem.isJsonNull) null else elem.asString
    }

    private fun mapTypeToDriver(type: String): String {
        // For example, "laravel_mysql_…" maps to mysql.8, a type containing "postgres" maps to
        // postgresql, and any other type also falls back to mysql.8.
        return when {
            type.startsWith("laravel_mysql_") -> "mysql.8"
            type.startsWith("aws_rds_mysql_") -> "mysql.8"
            type.contains("postgres") -> "postgresql"
            else -> "mysql.8"
        }
    }
}
