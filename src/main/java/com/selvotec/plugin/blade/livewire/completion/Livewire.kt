/*
 * Declares, in one singleton, which string arguments of which PHP calls get Livewire references
 * and which get Livewire completions. Each CompletionPair joins a condition on the surrounding
 * call with a provider. The pairs are grouped into lists handed to
 * StringInParameterListCompletion, which decides when each list is consulted. The references table
 * is built lazily on first use, while the completion table is built when the object itself is
 * initialized. The facade condition is defined once and reused by several pairs, so all of them
 * recognize the same three class names.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.selvotec.plugin.common.conditions.string.TrueCondition
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.duplicates.ParameterListDuplicateFinder
import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.RecursiveFacadeClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.VariableNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.functionFqnParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassFqnCondition
import com.selvotec.plugin.validation.MultipleValidationRuleReferences
import com.selvotec.plugin.validation.SingleValidationRuleReferences
import com.selvotec.plugin.views.ViewsFileNameReferences
import com.lorlalin.plugin_pack.linkedListOf

/**
 * Every member is a val, so each table is assigned once and shared by all callers of this object.
 */
object Livewire {
    /**
     * Matches calls on any of these three class names. It is combined with the method name test in
     * three pairs: once at parameter index 1 for component names, and twice at index 2 for
     * component parameter names. Sharing one value keeps those pairs agreeing on what counts as
     * the facade.
     */
    val livewireFacadeCondition = RecursiveFacadeClassNameCondition(setOf("\\Livewire", "\\Livewire\\Livewire", "\\Livewire\\Volt\\Volt"))
    /**
     * Kotlin's lazy delegate defers building this large tree until the first read. By default it
     * also synchronizes that first build, so concurrent callers receive the same instance.
     */
    val references: StringInParameterListCompletion<StringReferences> by lazy {
        // The three positional lists and the two named lists are separate tables. In the first
        // list, assertSeeLivewire gets LivewireComponentNameReferences, as does test when the call
        // also matches the facade condition. MethodNameCondition carries no index, so
        // assertHasErrors, reset, only, pull and except match strings in any argument here. The
        // second and third lists reuse several names but give the same providers array duplicate
        // finders, plus an array key lookup factory in the second. Calls on the variable this
        // point at the current component's properties. The named lists accept any key through
        // TrueCondition and apply validation rules only inside the Volt rules function.
        StringInParameterListCompletion(
            linkedListOf(
                CompletionPair(
                    conditionAny(
                        methodParameterCondition(1, "assertSeeLivewire", "assertDontSeeLivewire"),
                        conditionAll(
                            methodParameterCondition(1, "test"),
                            livewireFacadeCondition
                        ),
                        conditionAll(
                            methodParameterCondition(1, "livewire"),
                            ResolvedClassNameCondition("InteractsWithLivewire")
                        ),
                        conditionAll(
                            methodParameterCondition(1, "__construct"),
                            StaticClassFqnCondition("\\Livewire\\Attributes\\Layout")
                        )
                    ),
                    LivewireComponentNameReferences()
                ),
                CompletionPair(
                    methodParameterCondition(1, "set", "assertSet", "assertNotSet", "get", "assertPropertyWired"),
                    LivewireComponentParameterNameReferences()
                ),
                CompletionPair(
                    MethodNameCondition("assertHasErrors"),
                    LivewireComponentParameterNameReferences()
                ),
                CompletionPair(
                    methodParameterCondition(1, "call", "assertMethodWired", "assertMethodWiredToForm"),
                    LivewireComponentMethodNameReferences()
                ),
                CompletionPair(
                    methodParameterCondition(1, "layout", "extends"),
                    ViewsFileNameReferences()
                ),
                CompletionPair(
                    functionFqnParameterCondition(1, "\\Livewire\\Volt\\layout"),
                    ViewsFileNameReferences()
                ),
                CompletionPair(
                    NewClassFqnCondition.createWithParameter(1, "\\Livewire\\Attributes\\Layout", "\\Livewire\\Features\\SupportPageComponents\\Layout"),
                    ViewsFileNameReferences()
                ),
                CompletionPair(
                    conditionAll(
                        conditionAny(
                            MethodNameCondition("reset", "only", "pull", "except"),
                            methodParameterCondition(1, "hasProperty", "getPropertyValue")
                        ),
                        VariableNameCondition("this")
                    ),
                    LivewireCurrentComponentPropertyReferences(ParameterListDuplicateFinder.INSTANCE)
                )
            ),
            linkedListOf(
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "reset", "only", "pull", "except"),
                        VariableNameCondition("this")
                    ),
                    LivewireCurrentComponentPropertyReferences(ArrayValuesDuplicateFinder.INSTANCE)
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "fill"),
                        VariableNameCondition("this")
                    ),
                    LivewireCurrentComponentPropertyReferences(
                        ArrayKeysDuplicateFinder.INSTANCE,
                        ArrayKeyLookupElementFactory.INSTANCE
                    )
                ),
                CompletionPair(
                    conditionAny(
                        conditionAll(
                            methodParameterCondition(2, "test"),
                            livewireFacadeCondition
                        ),
                        methodParameterCondition(1, "set", "fill")
                    ),
                    LivewireComponentParameterNameReferences(
                        ArrayKeysDuplicateFinder.INSTANCE,
                        ArrayKeyLookupElementFactory.INSTANCE
                    )
                ),
                CompletionPair(
                    methodParameterCondition(1, "assertHasErrors"),
                    LivewireComponentParameterNameReferences(ArrayValuesDuplicateFinder.INSTANCE)
                )
            ),
            linkedListOf(
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "fill"),
                        VariableNameCondition("this")
                    ),
                    LivewireCurrentComponentPropertyReferences(ArrayKeysDuplicateFinder.INSTANCE)
                ),
                CompletionPair(
                    conditionAny(
                        conditionAll(
                            methodParameterCondition(2, "test"),
                            livewireFacadeCondition
                        ),
                        methodParameterCondition(1, "set", "fill")
                    ),
                    LivewireComponentParameterNameReferences(ArrayKeysDuplicateFinder.INSTANCE)
                )
            ),
            arrayValueWithKeyCompletions = linkedListOf(
                ArrayKeyValueCompletionPair(
                    TrueCondition.INSTANCE,
                    CompletionPair(
                        functionFqnParameterCondition(1, "\\Livewire\\Volt\\rules"),
                        SingleValidationRuleReferences()
                    )
                )
            ),
            arrayValueWithKeyArrayCompletions = linkedListOf(
                ArrayKeyValueCompletionPair(
                    TrueCondition.INSTANCE,
                    CompletionPair(
                        functionFqnParameterCondition(1, "\\Livewire\\Volt\\rules"),
                        MultipleValidationRuleReferences()
                    )
                )
            )
        )
    }

    /**
     * Built eagerly, unlike references. The wire entry needs both parameter index 1 of a wire call
     * and a receiver that is either a variable named attributes or resolves to
     * ComponentAttributeBag, so a wire call on any other object gets no suggestions. The section
     * and slot entries are matched on method name and parameter index alone.
     */
    val completion: StringInParameterListCompletion<StringCompletion> = StringInParameterListCompletion(
        linkedListOf(
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "wire"),
                    conditionAny(
                        VariableNameCondition("attributes"),
                        ResolvedClassNameCondition("ComponentAttributeBag")
                    )
                ),
                LivewireWireParametersCompletion()
            ),
            CompletionPair(
                methodParameterCondition(1, "section"),
                LivewireSectionMethodCompletion()
            ),
            CompletionPair(
                methodParameterCondition(1, "slot"),
                LivewireSlotMethodCompletion()
            )
        )
    )
}
