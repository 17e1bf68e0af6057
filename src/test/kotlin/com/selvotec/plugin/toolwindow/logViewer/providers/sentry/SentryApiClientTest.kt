/*
 * Tests the Sentry API client against a local HttpServer on a free port. The server records every
 * request URI with its query and picks its answer by path alone. It returns 401 unless the bearer
 * token is "secret", and 404 for paths it has no answer for. One test checks the fetched DTOs, the
 * exact order and query of every request, and how an event becomes raw text and sections. The
 * other checks the error raised for a refused token. A server is built with each test instance and
 * stopped after each test.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.toolwindow.logViewer.data.ClickableReference
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent.Severity
import com.selvotec.plugin.toolwindow.logViewer.data.matchers.IssueEventsMatcher.Companion.ALL
import com.selvotec.plugin.toolwindow.logViewer.settings.SentrySettingsState
import com.selvotec.plugin.toolwindow.logViewer.shownText
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.net.InetSocketAddress
import kotlin.time.Instant

class SentryApiClientTest {
	/** Answers by path, for the token "secret" only; what was asked, with its query. */
	private val answers = mutableMapOf<String, String>()
	/**
	 * The handler runs on the server's dispatcher thread while the test reads this list, hence the
	 * copy-on-write list.
	 */
	private val asked = java.util.concurrent.CopyOnWriteArrayList<String>()
	/**
	 * Port 0 lets the system pick a free port; a backlog of 0 means the system default.
	 */
	private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
		createContext("/") { exchange ->
			asked += exchange.requestURI.toString()
			val authorized = exchange.requestHeaders.getFirst("Authorization") == "Bearer secret"
			// The answer is chosen by path only, so query parameters never change it; they show up
			// only in `asked`.
			val body = answers[exchange.requestURI.path]
			val bytes = (body ?: "{}").toByteArray()
			// Authorization is checked first, so a bad token gets 401 even for a known path.
			exchange.sendResponseHeaders(if (!authorized) 401 else if (body == null) 404 else 200, bytes.size.toLong())
			exchange.responseBody.use { it.write(bytes) }
		}
		start()
	}
	private val baseUrl = "http://127.0.0.1:${server.address.port}"
	/**
	 * These values reappear in the URLs: organization acme, project=42 and statsPeriod=24h.
	 */
	private val configuration = SentrySettingsState().apply { organizationSlug = "acme"; projectId = "42"; period = "24h" }

	@AfterEach
	fun stop() = server.stop(0)

	@Test
	fun `fetches the issues of a project and turns their events into sections`(@TempDir dir: File) {
		val event = """{"id":"ev1","dateCreated":"2024-05-02T10:00:00Z","level":"warning","title":"RuntimeException: Boom",
			"entries":[{"type":"exception","data":{"values":[
				{"type":"PDOException","value":"Connection refused","stacktrace":{"frames":[{"filename":"/app/vendor/db/Connector.php","lineNo":70,"function":"connect"}]}},
				{"type":"RuntimeException","value":"Boom","stacktrace":{"frames":[{"filename":"/app/app/Http/Kernel.php","lineNo":10,"function":"handle"},{"filename":"/app/app/Shop.php","lineNo":42,"function":"checkout"}]}}]}},
				{"type":"message","data":{"formatted":"Checkout failed"}},{"type":"breadcrumbs","data":{}}],
			"user":{"id":"1","geo":{"countryCode":"DE","region":"Berlin","city":"Berlin"}},"contexts":{"runtime":{"name":"php"}}}"""
		answers += mapOf(
			"/api/0/organizations/" to """[{"slug":"acme","name":"Acme"}]""",
			"/api/0/organizations/acme/projects/" to """[{"id":"42","name":"Shop","slug":"shop"}]""",
			"/api/0/organizations/acme/environments/" to """[{"name":"production"},{"name":"staging eu"}]""",
			"/api/0/organizations/acme/issues/" to """[{"id":"7","title":"RuntimeException: Boom","level":"error","firstSeen":"2024-05-01T10:00:00Z",
				"lastSeen":"2024-05-02T10:00:00Z","count":"12","permalink":"https://sentry.example/acme/issues/7/"}]""",
			"/api/0/organizations/acme/issues/7/events/" to "[$event]",
			"/api/0/organizations/acme/issues/7/events/latest/" to event,
		)
		// Each environment becomes a repeated environment parameter, with the space in "staging
		// eu" encoded as "+".
		val client = SentryApiClient(configuration, baseUrl, "secret", setOf("production", "staging eu"))

		assertEquals(listOf(SentryOrganizationDto("acme", "Acme")), client.fetchOrganizations())
		assertEquals(listOf(SentryProjectDto("42", "Shop", "shop")), client.fetchProjects("acme"))
		assertEquals(listOf("production", "staging eu"), client.fetchEnvironments())
		// The count is parsed from the string "12", and the priority equals lastSeen in epoch
		// seconds.
		val issue = SentryIssue(client.fetchIssues().single(), client)
		assertEquals(listOf("RuntimeException: Boom", 12, Instant.parse("2024-05-02T10:00:00Z").epochSeconds),
			listOf(issue.name, issue.getCount(ALL), issue.priority))
		val latest = issue.getLatestEvent(ALL)!!
		val events = issue.getEvents(ALL)
		// The order shows that the latest event is fetched before the event list. Only the list
		// request carries statsPeriod and limit.
		assertEquals(listOf(
			"/api/0/organizations/",
			"/api/0/organizations/acme/projects/",
			"/api/0/organizations/acme/environments/?project=42",
			"/api/0/organizations/acme/issues/?project=42&limit=100&query=is:unresolved&statsPeriod=24h&environment=production&environment=staging+eu",
			"/api/0/organizations/acme/issues/7/events/latest/?full=true&environment=production&environment=staging+eu",
			"/api/0/organizations/acme/issues/7/events/?full=true&statsPeriod=24h&limit=100&environment=production&environment=staging+eu",
		), asked)

		// The level comes from the event ("warning"), not from the issue ("error"). The location
		// is the issue permalink plus events/ev1/.
		for (shown in listOf(latest, events.single())) {
			assertEquals(listOf("RuntimeException: Boom", Instant.parse("2024-05-02T10:00:00Z"), Severity.WARNING,
				ClickableReference.Url("https://sentry.example/acme/issues/7/events/ev1/")),
				listOf(shown.message, shown.date, shown.level, shown.sourceLocation))
		}
		// the outer exception first, its frames innermost first, then the one that caused it
		assertEquals("RuntimeException: Boom\n/app/app/Shop.php:42 checkout\n/app/app/Http/Kernel.php:10 handle\n" +
			"PDOException: Connection refused\n/app/vendor/db/Connector.php:70 connect", latest.rawText)
		// Exceptions without a code show code 0. The breadcrumbs entry with empty data adds
		// nothing. The geo and runtime context each become a one-entry metadata group, runtime as
		// JSON.
		val settings = EmptyLaravelProject.settings(root = dir)
		assertEquals("Exception: RuntimeException (code 0) in Shop.php:42\nShop.php:42 in checkout\nKernel.php:10 in handle\n" +
			"Caused by previous exception:\nException: PDOException (code 0) in Connector.php:70\nConnector.php:70 in connect\n" +
			"Checkout failedMetadata:\n[1 additional context: Geo: DE: Berlin, Berlin\n]Metadata:\n[1 additional context: runtime: {\"name\":\"php\"}\n]",
			latest.sections.joinToString("") { it.getContentSegments(settings).shownText() })
	}

	@Test
	fun `fails on a refused token`() {
		// Without a fourth argument, the client is built with no environments.
		val client = SentryApiClient(configuration, baseUrl, "expired")
		val error = assertThrows<SentryApiException> { client.fetchIssues() }
		// The message carries the HTTP status and the request URL, with the query following the
		// checked prefix.
		assertTrue(error.message!!.startsWith("Sentry API error: HTTP 401 for $baseUrl/api/0/organizations/acme/issues/"), error.message)
	}
}
