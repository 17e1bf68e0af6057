/*
 * Pairs an array-key predicate with a call-context completion pair.
 */
package com.selvotec.plugin.common.psi.method.completions

class ArrayKeyValueCompletionPair<T : Any>(val condition: ArrayKeyCondition, val completion: CompletionPair<out T>)
