// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.hints.declarative

/**
 * The platform class also carries an InlayActionPayload; this stub keeps only the name.
 */
class InlayPayload(val payloadName: String)

interface InlayTreeSink {
    fun addPresentation(
        position: InlayPosition,
        payloads: List<InlayPayload>? = null,
        tooltip: String? = null,
        hintFormat: HintFormat,
        builder: PresentationTreeBuilder.() -> Unit,
    )
}

interface PresentationTreeBuilder {
    fun list(builder: PresentationTreeBuilder.() -> Unit)

    fun collapsibleList(
        state: CollapseState = CollapseState.NoPreference,
        expandedState: CollapsiblePresentationTreeBuilder.() -> Unit,
        collapsedState: CollapsiblePresentationTreeBuilder.() -> Unit,
    )

    fun text(text: String, actionData: InlayActionData? = null)
}

interface CollapsiblePresentationTreeBuilder : PresentationTreeBuilder {
    fun toggleButton(builder: PresentationTreeBuilder.() -> Unit)
}
