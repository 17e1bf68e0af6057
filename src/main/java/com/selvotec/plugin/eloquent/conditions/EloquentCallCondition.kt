/*
 * Accepts a completion context only when the default Eloquent wrapper factory yields a wrapper and
 * that wrapper reports non-null Eloquent info; a null wrapper gives false.
 */
package com.selvotec.plugin.eloquent.conditions

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.eloquent.completions.defaultEloquentWrapperFactory

class EloquentCallCondition: MethodCondition {
    override fun accept(context: CompletionContext): Boolean {
        val wrapper = defaultEloquentWrapperFactory.invoke(context)

        return wrapper?.eloquentInfo() != null
    }
}
