/*
 * Resolves Eloquent info for a call argument from a class name given as a string in the argument
 * before it, computing it once per wrapper.
 */
package com.selvotec.plugin.eloquent.wrappers

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo

class EloquentMethodParameterWrapper(private val context: CompletionContext, private val index: Int) : EloquentInfoWrapper() {
    private val cachedEloquentInfo: EloquentInfo? by lazy {
        // With index 2, the class name is read from argument 1; if that argument is missing or not
        // a string, the result is null.
        val builderClass = context.getParameter(index - 1)?.getStringValue()?.value

        return@lazy if (builderClass == null) null
        else builderClass.eloquentInfo(context.project)
    }

    override fun eloquentInfo() = cachedEloquentInfo
}
