/*
 * Chooses which model supplies field completions: the parent model itself or its related model.
 */
package com.selvotec.plugin.packages.adjacency_list.completions

enum class RelationFieldCompletionType {
    COMPLETE_SELF,
    COMPLETE_RELATION,
}
