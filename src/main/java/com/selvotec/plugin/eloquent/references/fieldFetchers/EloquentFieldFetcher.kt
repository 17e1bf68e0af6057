/*
 * Strategy for choosing which fields of a model, given its EloquentInfo, a caller works with.
 */
package com.selvotec.plugin.eloquent.references.fieldFetchers

import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.meta.field.EloquentField

interface EloquentFieldFetcher {
    fun getFields(info: EloquentInfo): List<EloquentField>;
}
