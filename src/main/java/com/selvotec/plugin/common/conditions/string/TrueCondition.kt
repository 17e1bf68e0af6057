/*
 * Accepts every array key, null included; INSTANCE is one stateless object that callers can share.
 */
package com.selvotec.plugin.common.conditions.string

import com.selvotec.plugin.common.psi.method.completions.ArrayKeyCondition

class TrueCondition : ArrayKeyCondition {
    override fun accept(key: String?) = true

    companion object {
        val INSTANCE = TrueCondition()
    }
}
