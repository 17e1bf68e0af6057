/*
 * Checks how Blade component tag names are built from PHP class names and turned back into class
 * names. The first test goes through a namespace component source that has a tag namespace, a
 * class root and a tag prefix. The second uses the top-level conversion pair and checks that each
 * conversion undoes the other.
 */
package com.selvotec.plugin.blade.components

import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.blade.components.sources.BladePhpNamespaceComponentSource
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class BladeComponentNamesTest {
    @TempDir
    lateinit var root: File

    @Test
    fun `component classes under a namespace get kebab case tags, nested by dots, an index class also by its folder`() {
        val settings = EmptyLaravelProject.settings(root = root)
        val source = BladePhpNamespaceComponentSource("flux", "\\App\\View\\Components", "ui-")

        // The tag is x-, the namespace, ::, the prefix, then the class path after the root, each
        // segment in kebab case and joined by dots.
        assertEquals(listOf("x-flux::ui-forms.input-group"), source.getBladeComponentTagNameFromFqn(settings, "\\App\\View\\Components\\Forms\\InputGroup"))
        // A class named like its folder is also offered under the folder name alone, and that name
        // is listed first.
        assertEquals(listOf("x-flux::ui-card", "x-flux::ui-card.card"), source.getBladeComponentTagNameFromFqn(settings, "\\App\\View\\Components\\Card\\Card"))
        // A class outside the source's root gives no tags.
        assertEquals(emptyList<String>(), source.getBladeComponentTagNameFromFqn(settings, "\\App\\Other\\Card"))
    }

    @Test
    fun `a tag name turns back into the class name it came from`() {
        val classes = listOf("Forms\\InputGroup", "HTMLEditor", "Menu2Item", "Input_Group")
        val tags = classes.map { getBladeTagNameFromClass(it) }

        // A hyphen goes before each capital except at the start of a segment, so HTML gives
        // h-t-m-l; digits and underscores get none.
        assertEquals(listOf("forms.input-group", "h-t-m-l-editor", "menu2-item", "input_-group"), tags)
        assertEquals(classes, tags.map { getBladeClassNameFromTag(it) })
        assertEquals("Nav\\MainMenu\\Item", getBladeClassNameFromTag("nav.main-menu.item"))
        // The leading backslash is dropped and a lowercase first letter stays lowercase.
        assertEquals("user-profile", getBladeTagNameFromClass("\\userProfile"))
    }
}
