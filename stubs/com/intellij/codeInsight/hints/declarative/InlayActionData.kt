// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.hints.declarative

data class InlayActionData(val payload: InlayActionPayload, val handlerId: String)
