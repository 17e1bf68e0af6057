/*
 * Links a class to a mixin class in the helper-code config, and only when both names pass the FQN
 * check.
 */
package com.selvotec.plugin.extension.customConfig.models.helperCode

import com.selvotec.plugin.common.isCorrectFqn
import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext

class ClassMixinModel : DynamicConfigRegistrar {
    var classFqn = ""
    var mixinFqn = ""

    override fun register(context: RegistrarContext) {
        // If either name fails the check, nothing is registered and no error is raised.
        if (classFqn.isCorrectFqn() && mixinFqn.isCorrectFqn()) {
            context.dynamicConfig.helperCode.addClassMixin(classFqn.toFqn(), mixinFqn.toFqn())
        }
    }

}
