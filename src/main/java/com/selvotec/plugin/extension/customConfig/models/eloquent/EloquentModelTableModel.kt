/*
 * Maps one model class name to its table name in the shared dynamic config, and only when both
 * values pass validation.
 */
package com.selvotec.plugin.extension.customConfig.models.eloquent

import com.selvotec.plugin.common.isCorrectFqn
import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext

class EloquentModelTableModel : DynamicConfigRegistrar {
    var model = ""
    var table = ""

    override fun register(context: RegistrarContext) {
        // A malformed model name or a blank table skips the entry silently, with no error raised.
        if (model.isCorrectFqn() && table.isNotBlank()) {
            // The key is the converted name, so a later entry for the same model overwrites the
            // earlier table.
            context.dynamicConfig.eloquentModelTables[model.toFqn()] = table
        }
    }
}
