/*
 * Collects the settings for one labeled value editor and turns them into a
 * ValueEditContainerEditor through build(). Instances come only from the companion factories,
 * which connect a getter and setter (or a mutable property) to a StandardTextField with a string
 * validator. The fluent with* methods then change the field, validator, enabled state, tooltip,
 * modification check or orientation, and each returns the same builder. build() passes the current
 * settings to the editor's constructor, so reassigning an option afterwards does not change an
 * editor that was already built.
 */
package com.lorlalin.plugin_pack.container.editors.valueEdit

import com.lorlalin.plugin_pack.ui.NullValidator
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.jvm.isAccessible

class ValueEditBuilder<T> private constructor(
    private val fieldName: String,
    private val getValue: () -> T,
    private val saveValue: (T) -> Unit,
    private var field: ValueEditContainerEditor.Field<T>,
    private var validator: ValueEditValidator<T>
) {
    private var isEnabled = true
    private var toolTipText: String? = null
    /**
     * By default a value counts as modified when the stored value and the field value are not
     * equal. For example, "abc" against "abc" is unmodified, and "abc" against "abd" is modified.
     */
    private var isModifiedComparer: (fieldValue: T, settingsValue: T) -> Boolean = { value, otherValue ->
        value != otherValue
    }
    private var vertical: Boolean = false

    fun build(): ValueEditContainerEditor<T> {
        return ValueEditContainerEditor(
            fieldName,
            getValue,
            saveValue,
            field,
            validator,
            toolTipText,
            isModifiedComparer,
            vertical,
            isEnabled
        )
    }

    fun withField(field: ValueEditContainerEditor.Field<T>): ValueEditBuilder<T> {
        this.field = field
        return this
    }

    fun withValidator(validator: ValueEditValidator<T>): ValueEditBuilder<T> {
        this.validator = validator
        return this
    }

    fun withEnabled(isEnabled: Boolean): ValueEditBuilder<T> {
        this.isEnabled = isEnabled
        return this
    }

    /**
     * Same effect as withEnabled(false).
     */
    fun withDisabled(): ValueEditBuilder<T> {
        isEnabled = false
        return this
    }

    fun withToolTipText(toolTipText: String?): ValueEditBuilder<T> {
        this.toolTipText = toolTipText
        return this
    }

    fun withIsModifiedComparer(comparer: (fieldValue: T, settingsValue: T) -> Boolean): ValueEditBuilder<T> {
        this.isModifiedComparer = comparer
        return this
    }

    /**
     * Nothing resets this to false once it is called. A vertical editor puts its label and field
     * on separate rows instead of one labeled row.
     */
    fun vertical(): ValueEditBuilder<T> {
        vertical = true
        return this
    }

    companion object {
        fun createText(fieldName: String, property: KMutableProperty0<String>): ValueEditBuilder<String> {
            // Making the property accessible lets reflection call it even when it is not public.
            // The getter reads the property fresh on every call, and the setter writes it back
            // when the editor saves.
            property.isAccessible = true
            return createText(fieldName, { property.call() }, { property.set(it) })
        }

        /**
         * With the default lambdas, the field starts from an empty string and saved values are
         * discarded. Only the field name is required.
         */
        fun createText(
            fieldName: String,
            getValue: () -> String = { "" },
            setValue: (String) -> Unit = {}
        ): ValueEditBuilder<String> {
            // Starts with a plain text field and a StringValueEditValidator wrapping
            // NullValidator.INSTANCE. Use withField or withValidator to replace either one before
            // build().
            return ValueEditBuilder(
                fieldName,
                getValue,
                setValue,
                StandardTextField(),
                StringValueEditValidator(NullValidator.INSTANCE)
            )
        }
    }
}
