/*
 * Names of query-builder methods, kept as two plain string sets and one MethodCondition, for
 * completion code to match calls against when it offers database names.
 */
@file:JvmName("QueryBuilderConditionsKt")

package com.selvotec.plugin.eloquent.database.completions

import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition

/**
 * Membership is an exact, case-sensitive string match, so each plain and or-prefixed variant must
 * be listed on its own.
 */
internal val fieldsInFirstArgumentOrArrayValues = setOf(
    "get",
    "sole",
    "soleValue",
    "whereNull",
    "whereNotNull",
    "orWhereNull",
    "orWhereNotNull",
    "first",
    "firstOr",
    "firstOrFail",
    "wherePast",
    "whereNowOrPast",
    "orWherePast",
    "orWhereNowOrPast",
    "whereFuture",
    "whereNowOrFuture",
    "orWhereFuture",
    "orWhereNowOrFuture",
    "whereToday",
    "whereBeforeToday",
    "whereTodayOrBefore",
    "whereAfterToday",
    "whereTodayOrAfter",
    "orWhereToday",
    "orWhereBeforeToday",
    "orWhereTodayOrBefore",
    "orWhereAfterToday",
    "orWhereTodayOrAfter",
)

/**
 * Having-clause methods, again listed in both plain and or-prefixed forms for the same exact
 * match.
 */
internal val havingMethods = setOf(
    "having",
    "havingBetween",
    "havingNotNull",
    "havingNull",
    "orHaving",
    "orHavingBetween",
    "orHavingNotNull",
    "orHavingNull",
)

/**
 * Unlike the sets, these names are handed to methodParameterCondition along with the leading 2, so
 * callers get a MethodCondition rather than a name set.
 */
internal val findMethods: MethodCondition = methodParameterCondition(
    2,
    "findOrNew",
    "findOrFail",
    "findMany",
    "find",
    "findOr",
    "findSole",
    "paginate",
    "simplePaginate",
    "cursorPaginate",
    "incrementOrCreate",
)
