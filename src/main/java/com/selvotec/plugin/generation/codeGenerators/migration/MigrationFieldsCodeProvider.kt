/*
 * Contract for producing migration body code, given the file's import set.
 */
package com.selvotec.plugin.generation.codeGenerators.migration

import com.selvotec.plugin.generation.helpers.ClassUsagesSet

interface MigrationFieldsCodeProvider {
    fun getFieldsCode(usages: ClassUsagesSet): String

}
