/*
 * Orders Eloquent model relations by name through compareValues, so relations with equal names
 * compare as zero.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent

import com.selvotec.plugin.helperCodeGeneration.eloquent.relations.EloquentModelRelation

class RelationNameOrder : Comparator<EloquentModelRelation> {
    override fun compare(a: EloquentModelRelation, b: EloquentModelRelation) = compareValues(a.name, b.name)
}
