/*
 * Names of collection methods, kept in a set for membership checks. Repeated names such as
 * groupBy, sortBy and sortByDesc collapse to one entry.
 */
package com.selvotec.plugin.extension.typeProviders

internal val collectionMethods = setOf(
    "filter", "unique", "each", "sum", "average", "groupBy", "sortBy", "sortByDesc", "reject", "transform",
    "whenEmpty", "sort", "tap", "eachSpread", "first", "last", "every",
    "flatMap", "min", "max", "duplicates", "duplicatesStrict", "implode",
    "groupBy", "whereBy", "countBy", "keyBy", "sortBy", "sortByDesc",
    "pluck"
)
