// Stand-in for the host (AI Assistant plug-in): only what the plug-in uses.
package com.intellij.ml.llm.errorExplanation.provider

import com.intellij.ml.llm.privacy.PSString

interface ErrorExplanationProvider {
    data class ErrorData(val text: PSString)
}
