/*
 * Builds a dispatch trait for a base class from configured method signatures and adds it to the
 * helper-code config. Each Method becomes a DispatchMethod, and each Parameter becomes a
 * MethodParameter.
 */
package com.selvotec.plugin.extension.customConfig.models.helperCode

import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.helperCodeGeneration.dispatch.DispatchMethod
import com.selvotec.plugin.helperCodeGeneration.dispatch.DispatchTrait
import com.selvotec.plugin.helperCodeGeneration.methods.DefaultValueInfo
import com.selvotec.plugin.helperCodeGeneration.methods.MethodParameter
import com.lorlalin.plugin_pack.nullize

class MethodWithConstructorParameters : DynamicConfigRegistrar {
    var baseFqn = ""
    var methods = listOf<Method>()

    override fun register(context: RegistrarContext) {
        // An empty method list adds no trait at all.
        if (methods.isEmpty()) return
        val dispatchTraits = context.dynamicConfig.helperCode.dispatchTraits
        // Unlike the mixin model, the base name is only normalized here and not checked with
        // isCorrectFqn.
        val baseFqn = Fqn(baseFqn.replace('/', '\\').getNormalizedNamespace())
        val list = methods.map {
            val parameters = it.additionalParameters.map { parameter ->
                MethodParameter(parameter.name, false, parameter.fixedType, DefaultValueInfo.EMPTY)
            }
            // The return type is passed on as written, without trimming.
            DispatchMethod(it.name, parameters, it.returnType)
        }
        // Each registered entry adds one trait, so two entries for the same base add two traits.
        dispatchTraits.add(DispatchTrait(baseFqn, list))
    }

    class Method {
        var name = ""
        var returnType = ""
        var additionalParameters = listOf<Parameter>()
    }

    class Parameter {
        var name = ""
        var type = ""
        /**
         * Trims the type and, when nullize gives a value, wraps it in a one-item list, so " int "
         * becomes listOf("int"); otherwise the result is null.
         */
        val fixedType
            get() = type.trim().nullize()?.let { listOf(it) }
    }
}
