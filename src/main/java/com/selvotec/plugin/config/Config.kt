/*
 * Declares which PHP call sites get config key completion, by pairing call-site conditions with
 * the shared ConfigCompletion instance. Matching call sites are the config() helper, methods on
 * the Config facade or config repository, giveConfig on a ContextualBindingBuilder, and creating
 * the Config container attribute. Each condition matches parameter 1 of its call. Three ordered
 * lists of these pairs are handed to StringInParameterListCompletion. The first list covers every
 * call site. The second and third lists both hold only the helper and the get, getMany and set
 * methods.
 */
package com.selvotec.plugin.config

import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassFqnCondition
import com.lorlalin.plugin_pack.linkedListOf

object Config {
    /**
     * Matches either a call through a facade named Config or a call whose receiver resolves to one
     * of the two repository classes; the method pairs below reuse it.
     */
    val configClassCondition: MethodCondition = conditionAny(
        FacadeNameCondition("Config"),
        ResolvedClassFqnCondition("\\Illuminate\\Contracts\\Config\\Repository", "\\Illuminate\\Config\\Repository")
    )

    /**
     * Built once, on first access.
     */
    val completion: StringInParameterListCompletion<ConfigCompletion> by lazy {
        // These three methods appear in all three lists, while has, push, prepend and the typed
        // getters appear only in the first.
        val arrayParameterMethods = setOf(
            "get",
            "getMany",
            "set"
        )

        StringInParameterListCompletion(
            linkedListOf(
                CompletionPair(
                    functionParameterCondition(1, "config"),
                    ConfigCompletion.INSTANCE
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(
                            1,
                            arrayParameterMethods + setOf(
                                "has",
                                "push",
                                "prepend",
                                "array",
                                "string",
                                "float",
                                "integer",
                                "boolean",
                                "collection"
                            )
                        ),
                        configClassCondition
                    ),
                    ConfigCompletion.INSTANCE
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "giveConfig"),
                        ResolvedClassNameCondition("ContextualBindingBuilder")
                    ),
                    ConfigCompletion.INSTANCE
                ),
                CompletionPair(
                    NewClassFqnCondition.createWithParameter(1, "\\Illuminate\\Container\\Attributes\\Config"),
                    ConfigCompletion.INSTANCE
                )
            ),
            linkedListOf(
                CompletionPair(
                    functionParameterCondition(1, "config"),
                    ConfigCompletion.INSTANCE
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, arrayParameterMethods),
                        configClassCondition
                    ),
                    ConfigCompletion.INSTANCE
                )
            ),
            linkedListOf(
                CompletionPair(
                    functionParameterCondition(1, "config"),
                    ConfigCompletion.INSTANCE
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, arrayParameterMethods),
                        configClassCondition
                    ),
                    ConfigCompletion.INSTANCE
                )
            )
        )
    }
}
