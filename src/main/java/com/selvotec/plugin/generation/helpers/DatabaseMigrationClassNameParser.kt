/*
 * Derives a migration class name and a lowercase snake_case file-name part from free user input,
 * then guesses from the file-name part whether the migration creates a table and which table it
 * targets. Both guesses are lazy and work only on fileNamePart.
 */
package com.selvotec.plugin.generation.helpers

import com.lorlalin.plugin_pack.strings.capitalize
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase
import com.lorlalin.plugin_pack.strings.fromSnakeToCamelCase

class DatabaseMigrationClassNameParser(userInput: String) {
    companion object {
        /* TABLE NAME PART */
        private val tableNamePrefixes = listOf("create", "to", "from", "make", "in", "at")
    }

    val className: String
    val fileNamePart: String

    init {
        val possibleClassName = userInput.replace(' ', '_')

        if (possibleClassName.contains('_')) {
            fileNamePart = possibleClassName.lowercase()
            className = possibleClassName.fromSnakeToCamelCase().capitalize()
        } else {
            className = possibleClassName.capitalize()
            fileNamePart = className.fromCamelToSnakeCase().lowercase()
        }
    }

    val isCreateTable: Boolean? by lazy {
        // File-name parts shorter than six characters give null rather than false.
        if (fileNamePart.length < 6) return@lazy null

        val parts = fileNamePart.split('_')
        val firstPartIsCreate = setOf("create", "make").contains(parts.first())

        firstPartIsCreate
    }

    val possibleTableName: String? by lazy {
        val parts = fileNamePart.split('_')

        // Prefixes are tried in list order and the last occurrence of each is used. For example,
        // "add_email_to_users_table" has no "create", "to" is at index 2, takeLast(5-2-1=2) gives
        // [users, table], and dropping "table" yields "users".
        for (prefix in tableNamePrefixes) {
            val index = parts.lastIndexOf(prefix)
            if (index == -1 || index >= parts.size - 1) continue

            return@lazy parts.takeLast(parts.size - index - 1)
                .filter { it != "table" }
                .joinToString("_")
        }

        null
    }
}
