/*
 * Pairs a predicate on the enclosing function declaration with a completion payload.
 */
package com.selvotec.plugin.common.psi.method.completions

import com.selvotec.plugin.common.psi.method.classMethodConditions.ClassMethodCondition

class MethodCompletionPair<T : Any>(val condition: ClassMethodCondition, val completion: T)
