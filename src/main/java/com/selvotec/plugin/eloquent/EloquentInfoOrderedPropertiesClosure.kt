/*
 * Wraps the companion's isProperty check as a two-argument function, forwarding the doc tag and
 * EloquentInfo unchanged.
 */
package com.selvotec.plugin.eloquent

import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocPropertyTag

internal class EloquentInfoOrderedPropertiesClosure(private val receiver: EloquentInfo.Companion) :
    Function2<PhpDocPropertyTag, EloquentInfo, Boolean> {
    override fun invoke(p1: PhpDocPropertyTag, p2: EloquentInfo): Boolean = receiver.isProperty(p1, p2)
}
