// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.hints.declarative

import com.intellij.openapi.editor.event.EditorMouseEvent

interface InlayActionHandler {
    fun handleClick(e: EditorMouseEvent, payload: InlayActionPayload)
}
