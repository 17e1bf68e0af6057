package com.selvotec.plugin.eloquent.wrappers

import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.eloquent.EloquentInfo

class FqnListClassWrapper(private val fqnList: List<String>, private val phpIndex: PhpIndex) : EloquentInfoWrapper() {
    override fun eloquentInfo(): EloquentInfo? = com.selvotec.plugin.eloquent.eloquentInfo(fqnList, phpIndex)
}
