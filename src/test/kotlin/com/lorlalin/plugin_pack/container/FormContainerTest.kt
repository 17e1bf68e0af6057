/*
 * Tests the form container end to end against fields of the test class. Each editor reads its
 * value through a getter lambda, and the container tracks changes, validates, and writes back
 * through setter lambdas on save. The tests drive the Swing components directly, as a user would,
 * and then check the backing fields.
 */
package com.lorlalin.plugin_pack.container

import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ComboBoxContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.container.editors.conditional.ConditionalEditor
import com.lorlalin.plugin_pack.container.editors.valueEdit.NonEmptyStringValueEditValidator
import com.lorlalin.plugin_pack.container.editors.valueEdit.ValueEditBuilder
import com.lorlalin.plugin_pack.ui.NotEmptyValidator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.JComboBox
import javax.swing.JTextField

class FormContainerTest {
    /**
     * Backing values for the editors' getters and setters. JUnit creates a new instance for each
     * test, so every test starts from these values.
     */
    private var table = "posts"
    private var softDeletes = false
    private var path = "app"
    private var idType = "int"

    @Test
    fun `a settings panel loads its values, reports changes, validates and saves`() {
        val tableEditor = StringContainerEditor("Table name", { table }, { table = it }, NotEmptyValidator.INSTANCE)
        val idEditor = ComboBoxContainerEditor("Id", { idType }, { idType = it }, listOf("int" to "Integer", "uuid" to "UUID"), "int")
        val container = FormContainer(ContainerSettings.DEFAULT).apply { add(tableEditor, idEditor) }

        assertEquals(4, container.panel.componentCount)
        val field = tableEditor.getComponentToFocus()
        assertEquals("posts", field.text)
        assertFalse(container.isModified)

        // Clearing the field marks the container as modified before anything is saved, and
        // validation fails with the not-empty validator's message.
        field.text = ""
        assertTrue(container.isModified)
        assertEquals("Invalid table name", container.validate()?.message)

        field.text = "users"
        (idEditor.getComponentToFocus() as JComboBox<*>).selectedIndex = 1
        assertNull(container.validate())
        container.save()
        assertEquals("users", table)
        assertEquals("uuid", idType)
    }

    @Test
    fun `a checkbox enables its dependant editors`() {
        val checkbox = BooleanContainerEditor("Soft deletes", { softDeletes }, { softDeletes = it })
        val pathEditor = ValueEditBuilder.createText("Path", { path }, { path = it })
            .withValidator(NonEmptyStringValueEditValidator())
            .build()
        val container = FormContainer(ContainerSettings.DEFAULT).apply { add(ConditionalEditor(checkbox, listOf(pathEditor))) }
        // Reading panel builds the components. The dependant path field stays disabled while the
        // checkbox is unchecked.
        container.panel
        val pathField = pathEditor.getComponentToFocus() as JTextField
        assertFalse(pathField.isEnabled)

        checkbox.getComponentToFocus().isSelected = true
        assertTrue(pathField.isEnabled)
        // A blank text counts as empty for this validator, so validation fails until real text is
        // entered.
        pathField.text = " "
        assertEquals("path should not be empty", container.validate()?.message)
        pathField.text = "src"
        container.save()
        assertTrue(softDeletes)
        assertEquals("src", path)
    }

    @Test
    fun `a checkbox shows its default only while nothing is saved`() {
        val checkbox = BooleanContainerEditor("Soft deletes", { softDeletes }, { softDeletes = it }, defaultValue = true)
        val container = FormContainer(ContainerSettings.DEFAULT).apply { add(checkbox) }
        // The default true is shown even though the getter returns false. After saving false and
        // resetting, the checkbox follows the saved value instead.
        container.panel
        assertTrue(checkbox.isSelected())
        assertFalse(softDeletes)

        checkbox.getComponentToFocus().isSelected = false
        container.save()
        container.reset()
        assertFalse(checkbox.isSelected())
    }
}
