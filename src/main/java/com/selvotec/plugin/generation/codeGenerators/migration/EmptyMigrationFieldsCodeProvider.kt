/*
 * Returns only a "//" placeholder as the migration body.
 */
package com.selvotec.plugin.generation.codeGenerators.migration

import com.selvotec.plugin.generation.helpers.ClassUsagesSet

class EmptyMigrationFieldsCodeProvider : MigrationFieldsCodeProvider {
    override fun getFieldsCode(usages: ClassUsagesSet): String {
        return "//"
    }
}
