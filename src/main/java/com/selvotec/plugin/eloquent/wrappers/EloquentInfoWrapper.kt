/*
 * Defines a lazily resolved Eloquent info source and a factory type that may decline a completion
 * context.
 */
package com.selvotec.plugin.eloquent.wrappers

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.eloquent.EloquentInfo

typealias EloquentInfoWrapperFactory = (CompletionContext) -> EloquentInfoWrapper?

abstract class EloquentInfoWrapper {
    abstract fun eloquentInfo(): EloquentInfo?
}
