/*
 * Field fetcher that keeps only the model fields and properties whose type is a date, in the order
 * given by orderedFieldsAndProperties.
 */
package com.selvotec.plugin.eloquent.references.fieldFetchers

import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.meta.field.EloquentField

object DateFieldsFetcher : EloquentFieldFetcher {
    override fun getFields(info: EloquentInfo): List<EloquentField> {
        return info.orderedFieldsAndProperties().filter { it.type.isDate }
    }
}
