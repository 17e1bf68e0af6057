/*
 * Orders attribute properties by name, using compareValues on the two names, so callers can sort
 * attributes alphabetically.
 */
package com.selvotec.plugin.eloquent

import com.selvotec.plugin.eloquent.meta.attribute.EloquentAttributeProperty

class EloquentInfoAttributesDelegateLambdaInlinedSortedByClosure0x1 : Comparator<EloquentAttributeProperty> {
    override fun compare(a: EloquentAttributeProperty, b: EloquentAttributeProperty): Int =
        compareValues(a.name, b.name)
}
