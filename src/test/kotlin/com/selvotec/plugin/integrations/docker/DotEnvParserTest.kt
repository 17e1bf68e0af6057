/*
 * Checks that DotEnvParser reads .env text into a map of names to values, and fills ${...}
 * references in other text from that map.
 */
package com.selvotec.plugin.integrations.docker

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DotEnvParserTest {
	@Test
	fun `reads a dot env file with quotes, comments and references`() {
		// References see only lines read before them, so EARLY stays empty because LATER comes
		// after it. An unknown name inside quotes also becomes empty, while a # inside quotes is
		// kept. Lines with no = or no key are dropped.
		val env = DotEnvParser.parse("""
			# database
			DB_CONNECTION=pgsql
			DB_PORT = 5433   # the host port
			DB_DATABASE="laravel app"
			DB_PASSWORD='p#ss ${'$'}{NOPE}'
			DB_URL=pgsql://${'$'}{DB_HOST:-localhost}:${'$'}{DB_PORT}/${'$'}{DB_DATABASE}
			APP_KEY=base64:abc=
			EARLY=${'$'}{LATER}
			LATER=set
			not a variable
			=no key
		""".trimIndent())
		// An unquoted value loses its trailing comment and the spaces around =. A default after :-
		// is used only when the name is absent. $(id) is not a reference and is left as it is.
		assertEquals(mapOf(
			"DB_CONNECTION" to "pgsql",
			"DB_PORT" to "5433",
			"DB_DATABASE" to "laravel app",
			"DB_PASSWORD" to "p#ss ",
			"DB_URL" to "pgsql://localhost:5433/laravel app",
			"APP_KEY" to "base64:abc=",
			"EARLY" to "",
			"LATER" to "set",
		), env)
		// as docker compose values are resolved against it
		assertEquals("5433:5432 and 6379:6379 and $(id)",
			DotEnvParser.interpolate("${'$'}{DB_PORT:-5432}:5432 and ${'$'}{REDIS_PORT:-6379}:6379 and $(id)", env))
	}
}
