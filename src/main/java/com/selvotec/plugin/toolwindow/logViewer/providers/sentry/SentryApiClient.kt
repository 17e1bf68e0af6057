/*
 * Reads issues, events, environments, organizations and projects from the Sentry web API under
 * baseUrl/api/0. Issue, event and environment URLs take the organization slug, project id, period
 * and events limit from SentrySettingsState, and issue and event URLs also get environment
 * filters; organization and project lookups use none of the settings. Every call goes through get,
 * which sends a bearer-token GET and throws SentryApiException on a non-2xx status, and Gson maps
 * the JSON body onto DTOs.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selvotec.plugin.toolwindow.logViewer.settings.SentrySettingsState
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

class SentryApiClient(
    private val configuration: SentrySettingsState,
    private val baseUrl: String,
    val token: String,
    private val environments: Set<String> = emptySet()
) {
    private val gson = Gson()
    /**
     * One client per instance, reused by every request this object sends.
     */
    private val httpClient = HttpClient.newHttpClient()

    fun fetchIssues(): List<SentryIssueDto> {
        // Asks for at most 100 unresolved issues within the configured period.
        val url = "${baseUrl}/api/0/organizations/${configuration.organizationSlug}/issues/" +
            "?project=${configuration.projectId}" +
            "&limit=100" +
            "&query=is:unresolved" +
            "&statsPeriod=${configuration.period}" +
            environmentQuery(environments)
        val body = get(url, token)
        val type = object : TypeToken<List<SentryIssueDto>>() {}.type
        return gson.fromJson(body, type)
    }

    fun fetchEvents(issueId: String): List<SentryEventDto> {
        // full=true asks for complete event bodies; the number of events comes from eventsLimit.
        val url = "${baseUrl}/api/0/organizations/${configuration.organizationSlug}/issues/$issueId/events/" +
            "?full=true&statsPeriod=${configuration.period}" +
            "&limit=${configuration.eventsLimit}" +
            environmentQuery(environments)
        val body = get(url, token)
        val type = object : TypeToken<List<SentryEventDto>>() {}.type
        return gson.fromJson(body, type)
    }

    fun fetchLatestEvent(issueId: String): SentryEventDto {
        val url = "${baseUrl}/api/0/organizations/${configuration.organizationSlug}/issues/$issueId/events/latest/" +
            "?full=true" +
            environmentQuery(environments)
        val body = get(url, token)
        // This endpoint returns one object, not a list, so it is parsed straight into
        // SentryEventDto.
        return gson.fromJson(body, SentryEventDto::class.java)
    }

    fun fetchEnvironments(): List<String> {
        // Not filtered by environment, since this call lists the environments themselves.
        val url = "${baseUrl}/api/0/organizations/${configuration.organizationSlug}/environments/" +
            "?project=${configuration.projectId}"
        val body = get(url, token)
        val type = object : TypeToken<List<SentryEnvironmentDto>>() {}.type
        val dtos: List<SentryEnvironmentDto> = gson.fromJson(body, type)
        return dtos.map { it.name }
    }

    fun fetchOrganizations(): List<SentryOrganizationDto> {
        val url = "${baseUrl}/api/0/organizations/"
        val body = get(url, token)

        return gson.fromJson(body, object: TypeToken<List<SentryOrganizationDto>>() {}.type)
    }

    fun fetchProjects(orgSlug: String): List<SentryProjectDto> {
        val url = "${baseUrl}/api/0/organizations/$orgSlug/projects/"
        val body = get(url, token)

        return gson.fromJson(body, object: TypeToken<List<SentryProjectDto>>() {}.type)
    }

    private fun get(url: String, apiToken: String): String {
        val request = HttpRequest.newBuilder()
            .uri(URI.create(url))
            .header("Authorization", "Bearer $apiToken")
            .header("Content-Type", "application/json")
            .timeout(Duration.ofSeconds(10))
            .GET()
            .build()

        // Blocks the calling thread for up to the 10-second timeout set above.
        val response = httpClient.send(request, HttpResponse.BodyHandlers.ofString())
        // For example, a 401 for a bad token becomes "Sentry API error: HTTP 401 for" followed by
        // the URL.
        if (response.statusCode() !in 200..299) {
            throw SentryApiException("Sentry API error: HTTP ${response.statusCode()} for $url")
        }
        return response.body()
    }

    /**
     * URLEncoder uses form encoding, so "my env" becomes &environment=my+env.
     */
    companion object {
        /** Build `&environment=foo&environment=bar` for the given collection, empty string when empty. */
        fun environmentQuery(environments: Collection<String>): String =
            environments.joinToString("") { "&environment=${URLEncoder.encode(it, Charsets.UTF_8)}" }
    }
}
