/*
 * Parses a console command signature string into its name, argument blocks and option blocks:
 * newlines are flattened first, each {...} block is pulled out with a lazy regex, and a leading --
 * sends a block to the options instead of the arguments.
 */
package com.selvotec.plugin.misc.console.models

import com.lorlalin.plugin_pack.nullize
import com.lorlalin.plugin_pack.strings.getAllBefore

@JvmInline
value class ConsoleCommandSignature(val s: String) {
    val commandName: String? get() {
        return s.compact()
                .getAllBefore('{')
                .trim()
                .nullize()
    }

    fun getArguments(): List<ConsoleCommandArgument> {
        return getAllStringParts().filter { !it.startsWith("--") }
                .mapNotNull { ConsoleCommandArgument.createFromString(it) }
                .toList()
    }

    fun getOptions(): List<ConsoleCommandOption> {
        return getAllStringParts().filter { it.startsWith("--") }
                .map { it.removePrefix("--") }
                .mapNotNull { ConsoleCommandOption.createFromString(it) }
                .toList()
    }

    private fun getAllStringParts(): Sequence<String> {
        // For "mail:send {user} {--queue}" this yields "user" and "--queue"; compact must run
        // first because . in the regex does not match a newline.
        return split.findAll(s.compact())
                .map { it.value.removePrefix("{").removeSuffix("}").trim() }
    }

    private fun String.compact(): String {
        return replace("\n", " ").trim()
    }

    companion object {
        // Matches each `{...}` argument or option block of the signature
        private val split = Regex("\\{.+?}")
    }
}
