package com.selvotec.plugin.integrations.docker

/**
 * Parses .env files in KEY=VALUE format, skipping comments and blank lines,
 * removing surrounding quotes (single and double), and resolving Docker Compose-style
 * ${VAR} and ${VAR:-default} references against previously-parsed values.
 *
 * Note: This parser is line-oriented and expects one variable per line.
 * It treats `#` as a comment delimiter at line-start for full-line comments and,
 * for unquoted values, also strips inline comments introduced via ` #` (whitespace before `#`).
 * Quoted values are otherwise preserved as-is (single quotes are not POSIX-escaped).
 */
object DotEnvParser {
    /**
     * Group 1 is the name, and group 2 is the default after ":-", which is empty when absent. Bare
     * $VAR is not matched.
     */
    private val ENV_VAR_REGEX = Regex("""\$\{([A-Za-z_][A-Za-z0-9_]*)(?::-([^}]*))?}""")

    // Command-style interpolation (e.g., "$(cmd)", "`cmd`") is not supported - leave value as-is.
    // Only simple Docker Compose-style ${VAR} and ${VAR:-default} are resolved.

    fun parse(content: String): Map<String, String> {
        val vars = mutableMapOf<String, String>()

        content.lines().forEach { rawLine ->
            val line = rawLine.trim()
            // The line is trimmed first, so indented comment lines are skipped too.
            if (line.isBlank() || line.startsWith('#')) return@forEach

            val eqIdx = line.indexOf('=')
            // Skips lines without '=' and lines starting with '='.
            if (eqIdx <= 0) return@forEach

            // The split is at the first '=', so "A=b=c" gives "b=c".
            val key = line.substring(0, eqIdx).trim()
            if (key.isBlank()) return@forEach

            val rawValue = line.substring(eqIdx + 1).trim()
            val value = unquote(rawValue)

            // Only keys defined on earlier lines can resolve. Quoted values, single-quoted ones
            // included, are interpolated as well.
            vars[key] = interpolate(value, vars)
        }

        return vars
    }

    private fun unquote(rawValue: String): String {
        // Handle quoted values (preserve the inner content but drop quotes)
        return when {
            rawValue.length >= 2 && rawValue.startsWith('"') && rawValue.endsWith('"') ->
                rawValue.substring(1, rawValue.length - 1)

            rawValue.length >= 2 && rawValue.startsWith('\'') && rawValue.endsWith('\'') ->
                rawValue.substring(1, rawValue.length - 1)

            else -> {
                // For unquoted values, strip inline comments that are preceded by whitespace.
                rawValue.replace(COMMENT_SUFFIX_REGEX, "")
            }
        }
    }

    /**
     * Matches "abc # note" and leaves "abc". In "abc#x" there is no whitespace before '#', so it
     * is kept.
     */
    private val COMMENT_SUFFIX_REGEX = Regex("""\s+#.*$""")

    /**
     * Expand ${VAR} and ${VAR:-default} within a value using the provided variables map.
     */
    fun interpolate(value: String, vars: Map<String, String>): String {
        // Support ${VAR} and ${VAR:-default}
        // Command substitution forms ($(cmd) and `cmd`) are not supported (leave as-is).
        return ENV_VAR_REGEX.replace(value) { m ->
            val name = m.groupValues[1]
            val def = m.groupValues[2]
            val resolved = vars[name]
            // A key set to an empty value resolves to empty, not to the default. An unknown name
            // with no default becomes empty.
            resolved
                ?: if (def.isNotEmpty()) def else ""
        }
    }
}
