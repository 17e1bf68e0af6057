/*
 * Accepts a function only when every wrapped condition accepts it, checking in list order and
 * stopping at the first refusal. An empty list accepts everything.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.lang.psi.elements.Function
import com.selvotec.plugin.common.psi.method.classMethodConditions.ClassMethodCondition
import java.util.LinkedList

class ClassMethodConditionAll(
    private val collection: LinkedList<ClassMethodCondition>,
) : ClassMethodCondition {
    override fun accept(owner: Function): Boolean {
        collection.forEach { condition ->
            if (!condition.accept(owner)) {
                return false
            }
        }
        return true
    }

}
