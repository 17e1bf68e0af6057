/*
 * Tests reading Laravel log files: a provider that groups the events of storage/logs into issues,
 * filterable by environment. It also covers the parser, with its levels, time zone, chained
 * exceptions and entry limit, the stack-trace and title parsers, format detection and the
 * clusterer's tokenizer. Fixture logs are copied from test resources into a temporary project
 * root.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.intellij.openapi.vfs.LocalFileSystem
import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.toolwindow.logViewer.clustering.Clusterer
import com.selvotec.plugin.toolwindow.logViewer.data.ClickableReference
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent.Severity
import com.selvotec.plugin.toolwindow.logViewer.data.matchers.IssueEventsMatcher.Companion.ALL
import com.selvotec.plugin.toolwindow.logViewer.shownText
import kotlinx.datetime.TimeZone
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.time.Instant

class LogFileDirectoryProviderTest {
	@TempDir
	lateinit var dir: File

	/**
	 * Each fixture is read from the resources beside this test class; a missing one fails on the
	 * !!. It is written under storage/logs of the temporary root.
	 */
	private fun logFolder(vararg names: String) = File(dir, "storage/logs").apply {
		mkdirs()
		names.forEach { File(this, it).writeBytes(LogFileDirectoryProviderTest::class.java.getResource(it)!!.readBytes()) }
	}

	@Test
	fun `groups the events of the log folder into issues`() {
		val logs = logFolder("laravel.log", "worker.log", "payments.log")
		// The project root is the temporary directory, so the provider finds the copied folder.
		val settings = EmptyLaravelProject.settings(root = dir)
		val provider = LogFileDirectoryProvider(settings)

		// Issues span all three files. Each is named after its message and counts its events
		// across them.
		val issues = provider.issues
		val sql = "SQLSTATE[HY000] [2002] Connection refused (SQL: select * from users where id = 9)"
		assertEquals(
			listOf("Payment failed for order 1077" to 2, "Undefined index: id" to 1, "Queue connection lost" to 1,
				"Cache store [redis] is not reachable" to 1, sql to 2),
			issues.map { it.name to it.getCount(ALL) })
		// The environments come from the channel prefix of each entry, as in "local.ERROR".
		assertEquals(listOf("local", "production"), provider.environments)

		// Pairs the first event's level with the shown text of all its sections, joined.
		fun shown(issue: Int) = issues[issue].getEvents(ALL).first().let { event ->
			event.level to event.sections.joinToString("") { it.getContentSegments(settings).shownText() }
		}
		// JSON context with a structured exception, then the extra fields of the call site
		assertEquals(Severity.ERROR to "Exception: App\\Exceptions\\PaymentException (code 402) in Payments.php:88\n" +
			"OrderController.php:41\nLogged at Payments.php:90 in App\\Services\\Payments::charge\n" +
			"Metadata:\n[1 additional context: userId: 8\n]", shown(0))
		// PHP's debug backtrace, in its older and newer exception titles
		assertEquals(Severity.ERROR to "Exception: ErrorException in Legacy.php:12\nLegacy.php:12 in handleError()\n", shown(1))
		assertEquals(Severity.ERROR to "Exception: RuntimeException in SendMail.php:31\n" +
			"CallQueuedHandler.php:125 in App\\Jobs\\SendMail::handle\nKernel.php:40 in App\\Console\\Kernel::schedule\n", shown(2))
		// This warning has no sections, so its shown text is empty.
		assertEquals(Severity.WARNING to "", shown(3))
		// Laravel's standard format: the exception title and the [stacktrace] block inside the JSON context
		assertEquals(Severity.ERROR to "Exception: Illuminate\\Database\\QueryException (code 2002) in Connection.php:760\n" +
			"Connection.php:720 in Illuminate\\Database\\Connection::runQueryCallback\n" +
			"UserController.php:25 in Illuminate\\Database\\Connection::select\nMetadata:\n[1 additional context: userId: 9\n]", shown(4))
		val latest = issues[4].getEvents(ALL).first()
		assertEquals(Instant.parse("2024-05-01T10:02:00Z"), latest.date)
		assertEquals(ClickableReference.FileLineRef(File(logs, "laravel.log").absolutePath, 7), latest.sourceLocation)

		// Setting the selection changes what issues returns, leaving only issues with local
		// events.
		provider.selectedEnvironments = setOf("local")
		assertEquals(listOf("Cache store [redis] is not reachable", sql), provider.issues.map { it.name })
	}

	@Test
	fun `reads levels, the app time zone, chained exceptions and only the latest entries`() {
		// "notice" reads as INFO and the upper-case "ALERT" as ERROR. The JSON context spans three
		// lines and holds a chained exception.
		val text = """
			[2024-05-01 10:00:00] local.notice: Started
			[2024-05-01 10:01:00] local.ALERT: Outer failed {"exception":"[object] (RuntimeException(code: 0): Outer failed at /app/a.php:1)
			[previous exception] [object] (PDOException(code: 2002): No route at /app/b.php:2)
			"}
		""".trimIndent()
		// Timestamps are read in the given zone: 10:00 in Berlin in May (UTC+2) is 08:00Z.
		val events = LogFileParser.getEvents(text, TimeZone.of("Europe/Berlin"))
		assertEquals(listOf(Severity.INFO, Severity.ERROR), events.map { it.level })
		assertEquals(Instant.parse("2024-05-01T08:00:00Z"), events[0].date)
		// The chain becomes the outer exception, a title section for "previous exception", then
		// the inner exception.
		assertEquals(listOf("ExceptionSection", "TitleTextSection", "ExceptionSection"), events[1].sections.map { it::class.simpleName })
		// Text with no bracketed entry header yields no events.
		assertEquals(emptyList<LogFileEvent>(), LogFileParser.getEvents("no entry at all"))

		logFolder("laravel.log")
		EmptyLaravelProject.settings(root = dir)
		val file = LocalFileSystem.getInstance().findFileByPath(File(dir, "storage/logs/laravel.log").path)!!
		// A limit of 1 keeps only the last entry of the file.
		assertEquals(listOf("Cache store [redis] is not reachable"), LogFileParser.getEvents(file, 1).map { it.message })
	}

	@Test
	fun `parses stack traces and exception titles`() {
		// "(3)" becomes ":3", the "{main}" frame is dropped and "Next: inner" opens a second
		// stack. A Windows-style path is kept as written.
		val stacks = FileStacktraceParser.parse("RuntimeException: Outer\n#0 /app/a.php(3): f()\n#1 {main}\nNext: inner\n#0 C:/app/b.php(4): g()")
		assertEquals(listOf("RuntimeException" to "Outer", "Next" to "inner"), stacks.map { it.typeText to it.typeValue })
		assertEquals(listOf("/app/a.php:3 f()", "C:/app/b.php:4 g()"), stacks.flatMap { s -> s.calls.map { it.asString } })

		// Both parsers return null for these inputs.
		assertNull(ExceptionTitleSectionParser.parse("RuntimeException: Outer at /app/a.php:3"))
		assertNull(PhpExceptionTitleParser.parse("PHP Warning something happened"))
		// A dated bracket header followed by "Stack trace:" selects the debug-backtrace parser.
		// The same trace without a header selects the standard Laravel parser.
		assertEquals(PhpDebugBacktraceLogParser, LogFormatDetector.select("[2024-05-01 10:00:00] a.ERROR: x\nStack trace:\n#0 {main}"))
		assertEquals(StandardLaravelLogParser, LogFormatDetector.select("Stack trace:\n#0 {main}"))
	}

	@Test
	fun `tokenizes messages without their volatile values`() {
		// The channel prefix becomes <SEVERITY>, and the IP with its port becomes <IP>. Date plus
		// time becomes one <DATE>, the UUID <UUID> and the number <NUM>. Words are lower-cased,
		// and the one-letter "a" yields no token.
		assertEquals(listOf("<SEVERITY>", "login", "from", "<IP>", "at", "<DATE>", "for", "<UUID>", "user", "<NUM>"),
			Clusterer().tokenize("local.ERROR: Login from 10.0.0.1:8080 at 2024-05-01 10:00:00 for 3f2a9c1e-1111-2222-3333-444455556666 user 42 a"))
	}
}
