// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeWithMe

data class ClientId(val value: String) {
    companion object {
        @JvmStatic
        val currentOrNull: ClientId?
            get() = null
    }
}
