/*
 * A predicate on an array key's string value; the value may be null.
 */
package com.selvotec.plugin.common.psi.method.completions

fun interface ArrayKeyCondition {
    fun accept(key: String?): Boolean
}
