/*
 * Holds a list of model-to-table entries and, on registration, passes them to the shared register
 * path so that each entry records itself.
 */
package com.selvotec.plugin.extension.customConfig.models.eloquent

import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext

class EloquentModel : DynamicConfigRegistrar {
    var modelTables = listOf<EloquentModelTableModel>()

    override fun register(context: RegistrarContext) {
        // Hands the whole list and the same context to the two-argument register overload.
        register(modelTables, context)
    }
}
