/*
 * Checks how ConsoleCommandSignature splits a signature into the command name, its arguments and
 * its options, including blocks that are malformed.
 */
package com.selvotec.plugin.misc.console.models

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class ConsoleCommandSignatureTest {
    @Test
    fun `a signature gives the command name, its arguments and its options`() {
        // A ? makes an argument optional and a default does too, while * alone keeps it required.
        // For options, the shortcut before | is dropped, and = gives the option a value whether *,
        // a default or nothing follows.
        val signature = ConsoleCommandSignature(
            """
            mail:send {user : The ID of the user}
                {recipients?*} {files*} {count=5 : How many}
                {--Q|queue=default : The queue to use} {--force} {--id=*} {--tag= : A tag}
            """,
        )

        assertEquals("mail:send", signature.commandName)
        assertEquals(
            listOf("user|false|null|The ID of the user", "recipients|true|null|null", "files|false|null|null", "count|true|5|How many"),
            signature.getArguments().map { "${it.name}|${it.optional}|${it.defaultValue}|${it.comment}" },
        )
        assertEquals(
            listOf("queue|true|default|The queue to use", "force|false|null|null", "id|true|null|null", "tag|true|null|A tag"),
            signature.getOptions().map { "${it.name}|${it.hasValue}|${it.defaultValue}|${it.comment}" },
        )
    }

    @Test
    fun `a block without a name is skipped, an unknown mark leaves a required argument`() {
        // {path!} still yields a required path argument. {--bad option} keeps only its first word,
        // as an option without a value. {?} and {--=x} yield nothing.
        val signature = ConsoleCommandSignature("cache:warm {path!} {?} {--bad option} {--=x}")

        assertEquals(listOf("path|false"), signature.getArguments().map { "${it.name}|${it.optional}" })
        assertEquals(listOf("bad|false"), signature.getOptions().map { "${it.name}|${it.hasValue}" })
        // A signature that starts with a block has no command name.
        assertNull(ConsoleCommandSignature("{user}").commandName)
    }
}
