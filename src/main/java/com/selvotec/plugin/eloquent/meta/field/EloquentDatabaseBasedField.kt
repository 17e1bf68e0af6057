/*
 * Models a field that comes from a database column, with no backing PHP element and never marked
 * as an attribute.
 */
package com.selvotec.plugin.eloquent.meta.field

import com.jetbrains.php.lang.psi.elements.PhpNamedElement
import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType

class EloquentDatabaseBasedField(
    name: String,
    databaseFieldType: DatabaseTableFieldType,
    isNullable: Boolean,
    decimalIsString: Boolean = false
) : EloquentField(name) {
    override val psiElement: PhpNamedElement?
        get() = null
    override val isAttribute: Boolean
        get() = false

    /**
     * Built once, on first access, from the constructor arguments, and then reused.
     */
    override val type: EloquentDatabaseBasedFieldType by lazy { EloquentDatabaseBasedFieldType(databaseFieldType, isNullable, decimalIsString) }
}
