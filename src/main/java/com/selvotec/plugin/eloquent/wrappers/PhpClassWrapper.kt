/*
 * Supplies Eloquent info taken directly from a PHP class element, recomputed on every call without
 * caching.
 */
package com.selvotec.plugin.eloquent.wrappers

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo

class PhpClassWrapper(private val phpClass: PhpClass) : EloquentInfoWrapper() {
    override fun eloquentInfo(): EloquentInfo? = phpClass.eloquentInfo()
}
