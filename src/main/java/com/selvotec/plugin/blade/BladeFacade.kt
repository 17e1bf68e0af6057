/*
 * Defines one reusable MethodCondition that joins a facade name, a variable name and a compiler
 * class name through conditionAny.
 */
package com.selvotec.plugin.blade

import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.VariableNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAny

object BladeFacade {

    val staticBladeFacadeCondition: MethodCondition = conditionAny(
        FacadeNameCondition("Blade"),
        VariableNameCondition("blade"),
        StaticClassFqnCondition("\\Illuminate\\View\\Compilers\\BladeCompiler")
    )
}
