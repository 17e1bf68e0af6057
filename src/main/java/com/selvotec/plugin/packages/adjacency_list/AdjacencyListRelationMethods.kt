/*
 * Lists the package's relation builder method names, split into three sets by argument layout, and
 * maps each name to the relation class it builds. The sets drive the argument positions in the
 * completion provider. Joined, they also drive the relation search in the package service, which
 * then calls getRelationFqn for the matching name.
 */
package com.selvotec.plugin.packages.adjacency_list

import com.selvotec.plugin.common.classNames.Fqn

object AdjacencyListRelationMethods {
    /**
     * Builders whose calls share one argument layout, so one set of completion positions serves
     * them all.
     */
    val relationMethodNames : Set<String> = setOf(
        "hasManyOfDescendants",
        "hasManyOfDescendantsAndSelf",
    )

    val belongsToRelationMethodNames : Set<String> = setOf(
        "belongsToManyOfDescendants",
        "belongsToManyOfDescendantsAndSelf",
    )

    val morphedRelationMethodNames : Set<String> = setOf(
        "morphToManyOfDescendants",
        "morphToManyOfDescendantsAndSelf",
        "morphedByManyOfDescendants",
        "morphedByManyOfDescendantsAndSelf",
    )


    /**
     * Each AndSelf variant maps to the same class as its base name, and both the morphTo and
     * morphedBy names map to MorphToManyOfDescendants.
     */
    val relationFqnMap: Map<String, Fqn> = mapOf(
        "hasManyOfDescendants"              to Fqn("\\Staudenmeir\\LaravelAdjacencyList\\Eloquent\\Relations\\HasManyOfDescendants"),
        "hasManyOfDescendantsAndSelf"       to Fqn("\\Staudenmeir\\LaravelAdjacencyList\\Eloquent\\Relations\\HasManyOfDescendants"),
        "belongsToManyOfDescendants"        to Fqn("\\Staudenmeir\\LaravelAdjacencyList\\Eloquent\\Relations\\BelongsToManyOfDescendants"),
        "belongsToManyOfDescendantsAndSelf" to Fqn("\\Staudenmeir\\LaravelAdjacencyList\\Eloquent\\Relations\\BelongsToManyOfDescendants"),
        "morphToManyOfDescendants"              to Fqn("\\Staudenmeir\\LaravelAdjacencyList\\Eloquent\\Relations\\MorphToManyOfDescendants"),
        "morphToManyOfDescendantsAndSelf"       to Fqn("\\Staudenmeir\\LaravelAdjacencyList\\Eloquent\\Relations\\MorphToManyOfDescendants"),
        "morphedByManyOfDescendants"            to Fqn("\\Staudenmeir\\LaravelAdjacencyList\\Eloquent\\Relations\\MorphToManyOfDescendants"),
        "morphedByManyOfDescendantsAndSelf"     to Fqn("\\Staudenmeir\\LaravelAdjacencyList\\Eloquent\\Relations\\MorphToManyOfDescendants"),
    )


    /**
     * Exact-case lookup; a null or unlisted name gives null.
     */
    fun getRelationFqn(name: String?): Fqn? {
        return relationFqnMap[name]
    }
}
