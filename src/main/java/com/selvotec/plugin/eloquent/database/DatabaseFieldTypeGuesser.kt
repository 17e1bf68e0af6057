/*
 * Parses a SQL column definition into an IntelliJ DataType paired with a nullability flag, reading
 * a type name, an optional size and scale, a NULL clause and any trailing text.
 */
package com.selvotec.plugin.eloquent.database

import com.intellij.database.model.DataType
import java.util.Locale

class DatabaseFieldTypeGuesser {
    private val databaseTypeRegex = "(\\w+)\\s?(\\(\\d+(?:,\\d+)?\\))?\\s?((?:NOT*)?\\s?NULL)?\\s*(.*)".toRegex()

    fun guessDataType(columnDefinition: String): Pair<DataType, Boolean>? {
        // The input is uppercased first, so the type name and suffix come back uppercase; a
        // definition that does not start with a word character fails the match and returns null.
        val result = databaseTypeRegex.matchEntire(columnDefinition.uppercase(Locale.ROOT)) ?: return null

        val guessedType = result.groups[1]?.value ?: return null
        val guessedSize = result.groups[2]?.value ?: ""
        val guessedTypeSize = parseTypeSize(guessedSize)
        // Only an exact NULL clause counts as nullable, so "varchar(255) not null" yields VARCHAR,
        // size 255, scale 0, not nullable.
        val nullable = result.groups[3]?.value == "NULL"
        val suffix = result.groups[4]?.value

        return DataType(null, guessedType, guessedTypeSize.first, guessedTypeSize.second, null, false, suffix, false, 0) to nullable
    }

    // Parses "(size)" or "(size,scale)"
    private fun parseTypeSize(dataSize: String): Pair<Int, Int> {
        // Text that does not match this form, including no size at all, gives 0 to 0, and digits
        // too large for Int fall back to 0.
        val result = "^\\((\\d+)(?:,(\\d+))?\\)$".toRegex().matchEntire(dataSize) ?: return 0 to 0

        val guessedSize = result.groups[1]?.value?.toIntOrNull() ?: 0
        val guessedScale = result.groups[2]?.value?.toIntOrNull() ?: 0

        return guessedSize to guessedScale
    }
}
