/*
 * Narrows a base wrapper's Eloquent info through a relations string. Both are handed to a literal
 * references provider, which resolves the info reached by those relations, and this is redone on
 * every eloquentInfo call.
 */
package com.selvotec.plugin.eloquent.wrappers

import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.references.EloquentLiteralReferencesProvider

class EloquentInfoWrapperWithRelations(
    private val baseWrapper: EloquentInfoWrapper,
    private val relationsString: String,
    private val referencesProvider: EloquentLiteralReferencesProvider = EloquentLiteralReferencesProvider.DEFAULT,
) : EloquentInfoWrapper() {
    override fun eloquentInfo(): EloquentInfo? =
        baseWrapper.eloquentInfo()?.let { referencesProvider.getRelationsEloquentInfo(it, relationsString) }

    companion object {
        fun create(baseWrapper: EloquentInfoWrapper, fullString: String, offset: Int): EloquentInfoWrapper {
            // Keeps only the text before the offset, so "posts.comments" at offset 6 passes
            // "posts.". At offset 0 or 1 the base wrapper is returned unchanged.
            return if (offset > 1) {
                EloquentInfoWrapperWithRelations(
                    baseWrapper, fullString.substring(0, offset)
                )
            } else {
                baseWrapper
            }
        }
    }
}
