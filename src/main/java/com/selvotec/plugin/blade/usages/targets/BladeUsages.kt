/*
 * On first use, builds a completion provider for strings in parameter lists. Its one rule covers
 * calls named with whose parent class FQN matches the configured Livewire component class, and
 * completes them through LivewireWithParamUsageCompletion.
 */
package com.selvotec.plugin.blade.usages.targets

import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.blade.livewire.usages.LivewireWithParamUsageCompletion
import com.selvotec.plugin.common.psi.method.completions.MethodCompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.methodConditionAll
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ParentClassFqnCondition
import com.lorlalin.plugin_pack.linkedListOf

object BladeUsages {
    /**
     * Because this is lazy, the component class setting is read once, at first access.
     */
    val usages by lazy {
        StringInParameterListCompletion(
            returnArrayKeyStrings = linkedListOf(
                MethodCompletionPair(
                    methodConditionAll(
                        MethodNameCondition("with"),
                        ParentClassFqnCondition(LivewireSettings.componentClass.value),
                    ),
                    LivewireWithParamUsageCompletion(),
                ),
            ),
        )
    }
}
