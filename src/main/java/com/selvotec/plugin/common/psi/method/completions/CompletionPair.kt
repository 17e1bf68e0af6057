/*
 * Pairs a call-context predicate with the completion payload it unlocks.
 */
package com.selvotec.plugin.common.psi.method.completions

import com.selvotec.plugin.common.psi.method.conditions.MethodCondition

class CompletionPair<T : Any>(val condition: MethodCondition, val completion: T)
