/*
 * Orders model scopes by name, using compareValues, so scope lists come out alphabetical.
 */
package com.selvotec.plugin.eloquent

import com.selvotec.plugin.eloquent.meta.scope.EloquentModelScope

class EloquentInfoGetScopesInlinedSortedByClosure : Comparator<EloquentModelScope> {
    override fun compare(a: EloquentModelScope, b: EloquentModelScope): Int =
        compareValues(a.name, b.name)
}
