// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.dsl.builder

interface Align {
    companion object {
        @JvmField
        val FILL: Align = object : Align {}

        @JvmField
        val CENTER: Align = object : Align {}
    }
}
