/*
 * Defines, once and lazily on first access, which PHP string arguments get Vite asset completion.
 * Two rules share ViteAssetCompletionData.completion: parameter 1 of the vite_func function, and
 * parameter 1 of a content or asset method called on the Vite facade, where conditionAll requires
 * both the method check and the facade check to pass.
 */
package com.selvotec.plugin.js

import com.selvotec.plugin.common.completion.CommonStringCompletion
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.js.completions.ViteAssetCompletionData
import com.lorlalin.plugin_pack.linkedListOf

object JsPhpCompletions {
    val completion: StringInParameterListCompletion<CommonStringCompletion> by lazy {
        val viteCompletion = linkedListOf(
            CompletionPair(functionParameterCondition(1, "vite_func"), ViteAssetCompletionData.completion),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "content", "asset"),
                    FacadeNameCondition("Vite"),
                ),
                ViteAssetCompletionData.completion,
            ),
        )
        // The same rule list is given for both constructor arguments.
        StringInParameterListCompletion(viteCompletion, viteCompletion)
    }
}
