// Stand-in for the host (AI Assistant plug-in): only what the plug-in uses.
package com.intellij.ml.llm.privacy.extensions

import com.intellij.ml.llm.privacy.PSString
import javax.swing.text.JTextComponent

class PrivacySafeTextComponent(private val component: JTextComponent) {
    val text: PSString
        get() = PSString(component.text)
}

val JTextComponent.privacySafe: PrivacySafeTextComponent
    get() = PrivacySafeTextComponent(this)
