/*
 * Supplies Eloquent info for the class a PHP reference points to, resolved lazily from its fully
 * qualified name and cached; a reference without a name yields null.
 */
package com.selvotec.plugin.eloquent.wrappers

import com.jetbrains.php.lang.psi.elements.PhpReference
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo

class NewClassWrapper(private val reference: PhpReference) : EloquentInfoWrapper() {
    private val cachedInfo: EloquentInfo? by lazy {
        reference.fqn?.let { it.eloquentInfo(reference.project) }
    }

    override fun eloquentInfo() = cachedInfo
}
