/*
 * Holds the shared Blade string-argument completion setup: a single lazily built
 * StringInParameterListCompletion fed with three ordered lists of CompletionPair, each pairing a
 * call condition with the completion that serves it. Conditions match Blade environment calls on
 * the __env variable, Livewire facade calls, the svg and old functions, with calls and fragment
 * calls. Several targets, such as with and mount, appear in more than one list, each time with a
 * different lookup factory or completion.
 */
package com.selvotec.plugin.blade

import com.selvotec.plugin.blade.bladeIcons.BladeIconStringCompletion
import com.selvotec.plugin.blade.completions.BladeFragmentCompletion
import com.selvotec.plugin.blade.completions.BladeOldFunctionCompletion
import com.selvotec.plugin.blade.livewire.LivewireComponentCompletion
import com.selvotec.plugin.blade.livewire.LivewireComponentParametersCompletion
import com.selvotec.plugin.blade.sections.BladePushCompletion
import com.selvotec.plugin.blade.sections.BladeSectionCompletion
import com.selvotec.plugin.blade.sections.BladeYieldCompletion
import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.VariableNameCondition
import com.selvotec.plugin.views.ViewParameterCompletion
import com.selvotec.plugin.views.Views
import com.selvotec.plugin.views.viewName.ParentViewCallViewNameFetcher
import com.selvotec.plugin.views.viewName.PreviousParameterViewNameFetcher
import com.lorlalin.plugin_pack.linkedListOf

/**
 * A singleton, so every caller reads the same completion instance.
 */
object Blade {

    /**
     * Built on first access and reused afterwards; the completion contributor wraps it in a
     * lambda, so nothing is constructed until completion is first needed. The three lists are
     * passed positionally. The second list's entries use ArrayKeyLookupElementFactory or
     * ArrayValuesDuplicateFinder, while the third list pairs the same conditions with the simple
     * or default factory.
     */
    val completion: StringInParameterListCompletion<StringCompletion> by lazy {
        // Shared by all three mount pairs, this matches either a static call on the class name
        // Livewire or a receiver resolved to LivewireManager.
        val livewireFacadeCondition = conditionAny(
            StaticClassNameCondition("Livewire"),
            ResolvedClassFqnCondition("\\Livewire\\LivewireManager")
        )
        // Inside each list the pairs keep the listed order. conditionAll requires every
        // sub-condition and conditionAny accepts any one. For example, startSection completes
        // sections only when it is called on __env. fragment is checked at position 1 and
        // fragmentIf at position 2. Likewise, mount uses position 1 for component names but
        // position 2 for component parameters. View parameters pair the base condition at position
        // 2 with PreviousParameterViewNameFetcher, and with calls pair with
        // ParentViewCallViewNameFetcher.
        StringInParameterListCompletion(
            linkedListOf(
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "startSection"),
                        VariableNameCondition("__env")
                    ),
                    BladeSectionCompletion()
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "startPrepend", "startPush", "isStackEmpty"),
                        VariableNameCondition("__env")
                    ),
                    BladePushCompletion()
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "yieldContent"),
                        VariableNameCondition("__env")
                    ),
                    BladeYieldCompletion()
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "mount"),
                        livewireFacadeCondition
                    ),
                    LivewireComponentCompletion()
                ),
                CompletionPair(
                    functionParameterCondition(1, "svg"),
                    BladeIconStringCompletion()
                ),
                CompletionPair(
                    functionParameterCondition(1, "old"),
                    BladeOldFunctionCompletion()
                ),
                CompletionPair(
                    methodParameterCondition(1, "with"),
                    ViewParameterCompletion(
                        SimpleLookupElementFactory.INSTANCE,
                        ParentViewCallViewNameFetcher.INSTANCE
                    )
                ),
                CompletionPair(
                    conditionAny(
                        methodParameterCondition(1, "fragment"),
                        methodParameterCondition(2, "fragmentIf")
                    ),
                    BladeFragmentCompletion()
                )
            ),
            linkedListOf(
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(2, "mount"),
                        livewireFacadeCondition
                    ),
                    LivewireComponentParametersCompletion(ArrayKeyLookupElementFactory.INSTANCE)
                ),
                CompletionPair(
                    Views.getViewCompletionBase(2),
                    ViewParameterCompletion(
                        ArrayKeyLookupElementFactory.INSTANCE,
                        PreviousParameterViewNameFetcher.INSTANCE
                    )
                ),
                CompletionPair(
                    methodParameterCondition(1, "with"),
                    ViewParameterCompletion(
                        ArrayKeyLookupElementFactory.INSTANCE,
                        ParentViewCallViewNameFetcher.INSTANCE
                    )
                ),
                CompletionPair(
                    conditionAny(
                        methodParameterCondition(1, "fragments"),
                        methodParameterCondition(2, "fragmentsIf")
                    ),
                    BladeFragmentCompletion(ArrayValuesDuplicateFinder.INSTANCE)
                )
            ),
            linkedListOf(
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(2, "mount"),
                        livewireFacadeCondition
                    ),
                    LivewireComponentParametersCompletion()
                ),
                CompletionPair(
                    Views.getViewCompletionBase(2),
                    ViewParameterCompletion(
                        SimpleLookupElementFactory.INSTANCE,
                        PreviousParameterViewNameFetcher.INSTANCE
                    )
                ),
                CompletionPair(
                    methodParameterCondition(1, "with"),
                    ViewParameterCompletion(
                        SimpleLookupElementFactory.INSTANCE,
                        ParentViewCallViewNameFetcher.INSTANCE
                    )
                )
            )
        )
    }
}
