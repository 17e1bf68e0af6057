/*
 * Supplies Eloquent info for a list of fully qualified class names, resolving it through the PHP
 * index anew on every call.
 */
package com.selvotec.plugin.eloquent.wrappers

import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo

class FqnListClassWrapper(private val fqnList: List<String>, private val phpIndex: PhpIndex) : EloquentInfoWrapper() {
    override fun eloquentInfo(): EloquentInfo? = fqnList.eloquentInfo(phpIndex)
}
