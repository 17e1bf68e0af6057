/*
 * Checks how a console command name is guessed from a class name, with and without existing class
 * and command pairs to learn from. With no pairs, a trailing Command or Action is dropped. The
 * first word or the folder becomes the part before the colon, and the rest is kebab-cased. A
 * single word stays alone.
 */
package com.selvotec.plugin.generation.fieldProviders.consoleCommand

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CommandNameGuessTest {
    @Test
    fun `a command name is guessed from the class name`() {
        val guess = CommandNameGuess(emptyList())
        assertEquals("send:emails", guess.guess("SendEmailsCommand"))
        assertEquals("clear:old-cache", guess.guess("ClearOldCache"))
        assertEquals("inspire", guess.guess("InspireCommand"))
        assertEquals("mail:send-invoice", guess.guess("Mail/SendInvoiceAction"))
    }

    @Test
    fun `the existing commands teach the naming style`() {
        val reversed = CommandNameGuess(listOf("UsersImport" to "import:users", "OrdersImport" to "import:orders"))
        // Both pairs put the last word of the class first, so the guess swaps the words of
        // PostsExport too.
        assertEquals("export:posts", reversed.guess("PostsExport"))

        val plural = CommandNameGuess(listOf("ReportSend" to "reports:send", "Mail\\Digest" to "anything"))
        // ReportSend teaches a plural first part, giving invoices. The namespaced pair plays no
        // part.
        assertEquals("invoices:create-monthly", plural.guess("InvoiceCreateMonthly"))

        // names with a namespace are guessed directly and teach nothing
        assertEquals("send:emails", CommandNameGuess(listOf("Mail\\Digest" to "digest:mail")).guess("SendEmails"))
    }
}
