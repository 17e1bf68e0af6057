/*
 * Orders PHP methods by comparing their names with compareValues.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent

import com.jetbrains.php.lang.psi.elements.Method

class MethodNameOrder : Comparator<Method> {
    override fun compare(a: Method, b: Method): Int {
        return compareValues(a.name, b.name)
    }
}
