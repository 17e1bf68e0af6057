/*
 * Accepts an array key only when it equals one of a fixed set of strings; null never matches.
 */
package com.selvotec.plugin.common.conditions.string

import com.selvotec.plugin.common.psi.method.completions.ArrayKeyCondition

class InCondition(private val keys: Set<String>): ArrayKeyCondition {
    constructor(vararg keys: String) : this(keys.toSet())

    override fun accept(key: String?) = key in keys
}
