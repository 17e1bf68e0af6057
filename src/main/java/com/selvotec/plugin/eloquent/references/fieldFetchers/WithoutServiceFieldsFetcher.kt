package com.selvotec.plugin.eloquent.references.fieldFetchers

import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.meta.field.EloquentField

// Fields of the wrapped fetcher without the primary key, timestamps and soft delete field
class WithoutServiceFieldsFetcher(private val fetcher: EloquentFieldFetcher) : EloquentFieldFetcher {
    override fun getFields(info: EloquentInfo): List<EloquentField> {
        val serviceFieldNames = info.serviceFieldNames
        return fetcher.getFields(info).filter { it.name !in serviceFieldNames }
    }
}
