/*
 * Supplies the panel's field names, asking the panel afresh on every call.
 */
package com.selvotec.plugin.generation.newModel.ui.fields

internal class FieldNamesProvider(private val receiver: FieldsPanel) : Function0<List<String>> {
    override fun invoke(): List<String> {
        return receiver.getFieldNames()
    }
}
