/*
 * Wraps the numeric package version, gating new code generation at 200 and above.
 */
package com.selvotec.plugin.packages.loris_actions

import com.selvotec.plugin.common.composer.getVersionString

@JvmInline
value class LorisActionsVersion(private val version: Int) {
    fun newCodeGeneration() = version >= 200
    override fun toString(): String = getVersionString(version)
}
