/*
 * Tests how translation keys split into namespace, file and key, and which PHP file each names. It
 * also checks that parameter names are normalised when comparing translation values.
 */
package com.selvotec.plugin.translation.models

import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.translation.LaravelTranslation
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class PhpTranslationKeyTest {
    @Test
    fun `a key splits into namespace, file and key in the file, and names its file`() {
        val settings = EmptyLaravelProject.settings()
        // Returns namespace, file, key in the file and full key for a key that must parse.
        val parts = { key: String -> PhpTranslationKey.create(key)!!.let { listOf(it.namespace, it.file, it.inFileKey, it.fullKey) } }
        assertEquals(listOf("", "messages", "welcome", "messages.welcome"), parts("messages.welcome"))
        // "::" ends the namespace. The first dotted part is the file, and the rest is the key in
        // the file.
        assertEquals(listOf("courier", "messages", "sent.title", "courier::messages.sent.title"), parts("courier::messages.sent.title"))
        // Slashes stay in the file part.
        assertEquals(listOf("", "admin/users", "list.title", "admin/users.list.title"), parts("admin/users.list.title"))

        val nested = PhpTranslationKey.create("pkg::admin/users.list.title")!!
        assertEquals(listOf("list", "title"), nested.keyParts())
        // A namespaced key lives under resources/lang/vendor/<namespace>/<locale>, plus the file's
        // directories.
        assertEquals("resources/lang/vendor/pkg/en/admin", nested.getDirectoryName("en", settings))
        assertEquals("resources/lang/vendor/pkg/en/admin/users.php", nested.getFullFileName("en", settings))
        settings.translation.defaultNamespace = "pkg"
        // Once the namespace is the default one, the file moves to the app's own resources/lang.
        assertEquals("resources/lang/en/admin/users.php", nested.getFullFileName("en", settings))

        // a key without a group (a JSON translation) or with foreign characters is no PHP key
        assertNull(PhpTranslationKey.create("Welcome to our app"))
        // A JSON key keeps the whole text after "::" as its key.
        assertEquals(listOf("courier", "Welcome back"), JsonTranslationKey.create("courier::Welcome back").let { listOf(it.namespace, it.key) })
        assertNull(PhpTranslationKey.create("bad!key.title"))
        // An empty namespace before "::" gives no key.
        assertNull(PhpTranslationKey.create("::messages.sent"))
    }

    @Test
    fun `translation values that differ only in their parameter names are alike`() {
        val translation = LaravelTranslation()
        // Parameters are numbered by first appearance, and a repeated name reuses its number.
        assertEquals("Hello :0, you have :1 new :1", translation.normalizeTranslationValue("Hello :name, you have :count new :count"))
        assertEquals(
            translation.normalizeTranslationValue("Hello :name, you have :count new :count"),
            translation.normalizeTranslationValue("Hello :user, you have :total new :total")
        )
        // Here the result is ":0 … :1" against ":0 … :0", so a different repetition pattern stays
        // different.
        assertNotEquals(
            translation.normalizeTranslationValue("Hello :name, you have :count"),
            translation.normalizeTranslationValue("Hello :name, you have :name")
        )
        assertEquals("No parameters here", translation.normalizeTranslationValue("No parameters here"))
    }
}
