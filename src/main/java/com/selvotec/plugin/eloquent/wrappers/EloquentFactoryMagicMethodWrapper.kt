/*
 * Maps a factory magic method such as hasUser or forUser to the Eloquent info of the related
 * model. The companion factory derives the relation name from the context's method name and wraps
 * the default wrapper for that context. Resolution then follows the relation from the base info to
 * its class.
 */
package com.selvotec.plugin.eloquent.wrappers

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.completions.defaultEloquentWrapperFactory
import com.lorlalin.plugin_pack.strings.decapitalize

/**
 *
 *
 * ```php
 * ->hasUser(
 * ->forUser(
 * ```
 */
class EloquentFactoryMagicMethodWrapper(
    private val baseWrapper: EloquentInfoWrapper?,
    private val relationName: String,
) : EloquentInfoWrapper() {
    /**
     * Any null along the chain, whether base wrapper, info, relation or class, makes the result
     * null.
     */
    override fun eloquentInfo(): EloquentInfo? =
        baseWrapper
            ?.eloquentInfo()
            ?.getRelationByPath(relationName)
            ?.classInfo()

    companion object {
        private fun get(context: CompletionContext): EloquentFactoryMagicMethodWrapper? {
            val methodName = context.name ?: return null

            // Only the prefix is checked, so hasUser becomes decapitalize("User"). Any other name
            // returns null, so the factory offers no wrapper.
            val relationName = when {
                methodName.startsWith("has") -> decapitalize(methodName.removePrefix("has"))
                methodName.startsWith("for") -> decapitalize(methodName.removePrefix("for"))
                else -> return null
            }

            val wrapper = defaultEloquentWrapperFactory(context) ?: return null
            return EloquentFactoryMagicMethodWrapper(wrapper, relationName)
        }

        val factory: EloquentInfoWrapperFactory = { get(it) }
    }
}
