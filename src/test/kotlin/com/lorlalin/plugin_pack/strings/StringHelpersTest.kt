/*
 * Checks the string helpers against fixed literal inputs: case conversion, inflection, path
 * cleanup, name checks, console argument splitting, truncation, affixes, delimited lists,
 * wrapping, HTML escaping and fuzzy matching. Each test calls the helpers directly and compares
 * exact results. No test shares state with another, so they can run in any order.
 */
package com.lorlalin.plugin_pack.strings

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StringHelpersTest {
    @Test
    fun `case conversions follow Laravel names`() {
        assertEquals("user_post", "UserPost".fromCamelToSnakeCase())
        assertEquals("user-post", "UserPost".fromCamelToKebabCase())
        assertEquals("UserPost", "user_post".fromSnakeToCamelCase())
        assertEquals("whereUserId", "where_user_id".fromSnakeToLowerCamelCase())
        assertEquals("viewAny", "view-any".fromKebabToLowerCamelCase())
        // separateByCase starts a new word at each uppercase letter, so UserPostPolicy gives three
        // words.
        assertEquals(listOf("User", "Post", "Policy"), "UserPostPolicy".separateByCase())
        assertEquals("Name", "name".capitalize())
        // Only the first character is lowered, so an all-caps word keeps its other capitals: URL
        // gives uRL.
        assertEquals("uRL", "URL".decapitalize())
        // Empty input gives empty output rather than an exception.
        assertEquals("", "".fromCamelToSnakeCase())
    }

    @Test
    fun `pluralize and singularize hand on to the inflector`() {
        assertEquals("categories", "category".pluralize())
        assertEquals("people", "person".pluralize())
        assertEquals("user", "users".singularize())
        assertEquals("child", singularize("children"))
        assertEquals("menu", "menus".singularize())
        assertEquals("", "".pluralize())
    }

    @Test
    fun `a word ending in lf or rf keeps its consonant in the plural`() {
        // Covers three lf words and the fe ending of knife; each must turn its f or fe into ves.
        assertEquals(listOf("wolves", "shelves", "halves", "knives"), listOf("wolf", "shelf", "half", "knife").map { it.pluralize() })
    }

    @Test
    fun `paths are cleared and resolved`() {
        // Surrounding spaces go first, then the leading and trailing slashes.
        assertEquals("app/Models", " /app/Models/ ".clearFileName())
        // Empty and "." segments are dropped, and ".." removes the segment before it:
        // a/b/../c//./d/ gives a/c/d.
        assertEquals("a/c/d", "a/b/../c//./d/".getParsedFilePath())
        // A ".." with nothing before it to remove is kept, while the leading "./" is dropped.
        assertEquals("../lang", "./../lang".getParsedFilePath())
        // The argument counts segments to drop from the end: two from app/Http/Controllers leaves
        // app.
        assertEquals("app", "app/Http/Controllers".getDirName(2))
        // A bare file name has no directory part, so the result is empty.
        assertEquals("", "file.php".getDirName())
        // Backslashes count as separators as well as slashes.
        assertEquals("User.php", getFileNameFromPath("app\\Models\\User.php"))
        // Trims, drops the leading "./" and the trailing slash, and turns backslashes into
        // slashes.
        assertEquals("app/Modules", normalizeFilePath(" ./app\\Modules/ "))
    }

    @Test
    fun `directory and file name checks`() {
        assertTrue("app/Http/Controllers".isCorrectDirectory())
        assertFalse("Hello world!".isCorrectDirectory())
        // A path made only of ".." segments is rejected even though it has no spaces.
        assertFalse("../..".isCorrectDirectory())
        // The optional variant accepts an empty directory.
        assertTrue(isOptionalCorrectDirectory(""))
        assertFalse(isOptionalCorrectDirectory("a b"))
        assertTrue("user-card.blade".isCorrectFileName())
        // Dots and hyphens are allowed in a file name, a slash is not.
        assertFalse("views/user".isCorrectFileName())
        assertTrue("Abc123".isOnlyAlphaNumeric())
        assertFalse("a_b".isOnlyAlphaNumeric())
    }

    @Test
    fun `console arguments honour quotes`() {
        // Quotes group words and are removed, runs of spaces separate only once, a backslash
        // before a quote keeps the quote, and other backslashes stay as written.
        assertEquals(
            listOf("migrate", "--path=database/my migrations", "a b", "App\\Models\\User", "it's"),
            splitConsoleArguments("migrate  --path=\"database/my migrations\" 'a b' App\\Models\\User it\\'s ")
        )
        // A quoted empty pair still yields one empty argument.
        assertEquals(listOf(""), splitConsoleArguments("\"\""))
        assertEquals(emptyList<String>(), splitConsoleArguments("   "))
        // An unclosed quote makes the whole result null, not a partial list.
        assertNull(splitConsoleArguments("say \"unclosed"))
    }

    @Test
    fun `cutFromCenter keeps both ends`() {
        // For a limit of 7 the ellipsis takes one place and the other 6 split evenly, 3 from the
        // start and 3 from the end.
        assertEquals("abc\u2026hij", "abcdefghij".cutFromCenter(7))
        assertEquals(7, "abcdefghij".cutFromCenter(7).length)
        // A string within the limit comes back unchanged.
        assertEquals("short", "short".cutFromCenter(10))
    }

    @Test
    fun `substrings and affixes at the ends`() {
        // Takes the part after the last backslash; a missing delimiter gives the whole string.
        assertEquals("User", "App\\Models\\User".getAllAfter('\\'))
        assertEquals("throttle", "throttle:60,1".getAllBefore(':'))
        assertEquals("plain", "plain".getAllAfter('.'))
        assertEquals("plain", "plain".getAllBefore('.'))
        // The suffix is added only when the delimiter is found; without it the result is empty,
        // unlike getAllBefore.
        assertEquals("a." , getAllBeforeWithSuffixIfExists("a.b", '.', "."))
        assertEquals("", getAllBeforeWithSuffixIfExists("ab", '.', "."))
        // Splits at the first dot only, so the second part keeps any later dots; no dot gives
        // null.
        assertEquals("a" to "b.c", "a.b.c".getDelimitedByFirst('.'))
        assertNull("abc".getDelimitedByFirst('.'))
        assertEquals("/path", "path".addPrefix('/'))
        // An existing prefix is not doubled.
        assertEquals("/path", "/path".addPrefix('/'))
        assertEquals("", "".addIfNotEmpty(", "))
        assertEquals(" = 1", "1".prependIfNotEmpty(" = "))
        assertEquals("", "".decorateIfNotEmpty("(", ")"))
    }

    @Test
    fun `delimited lists skip empty items and survive a round trip`() {
        // Blank items and empty items between delimiters are skipped.
        assertEquals(listOf("php", "sail"), ";php; ;sail;".toListByDelimiter())
        // Duplicates collapse into one set element.
        assertEquals(setOf("a", "b"), "b;a;b".toSetByDelimiter())
        assertEquals(emptyList<String>(), "".toListByDelimiter())
        val items = listOf("a|b", "c\\d", "")
        // Delimiters and backslashes inside items are escaped, so every item comes back as it was,
        // the empty one included.
        assertEquals(items, items.joinDelimited('|').splitDelimited('|'))
        // Slashes and backslashes both become the given character.
        assertEquals("App.Http.Controllers", "App/Http\\Controllers".changeAllDelimitersTo('.'))
    }

    @Test
    fun `long lines are wrapped at words`() {
        // With a limit of 8, "one two" fits in 7 characters, and adding " three" would exceed the
        // limit, so the break comes before "three".
        assertEquals("one two\nthree", "one two three".addNewLineByLimit(8))
        // Angle brackets and double quotes become entities.
        assertEquals("&lt;b title=&quot;x&quot;&gt;", escapeHtml("<b title=\"x\">"))
    }

    @Test
    fun `fuzzy search matches word prefixes in order`() {
        // The query splits into the parts "us" and "Con". Each part must start a word of the
        // candidate, in query order, so camel case and snake case words both match.
        val search = StringFuzzySearch.create("usCon")!!
        assertTrue(search.matches("UserController"))
        assertTrue(search.matches("user_profile_controller"))
        assertFalse(search.matches("ControllerUser"))
        // "Customer" contains "us" but does not start with it, so no word matches the first part.
        assertFalse(search.matches("CustomerController"))
        // A query without letters or digits creates no search.
        assertNull(StringFuzzySearch.create("!!"))
    }
}
