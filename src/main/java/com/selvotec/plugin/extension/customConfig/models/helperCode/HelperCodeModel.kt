/*
 * Groups the helper-code settings and registers them in a fixed order against one shared context.
 */
package com.selvotec.plugin.extension.customConfig.models.helperCode

import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext

class HelperCodeModel : DynamicConfigRegistrar {
    var eloquent = EloquentHelperCodeModel()
    var methodsWithConstructorParameters = listOf<MethodWithConstructorParameters>()
    var classMixins = listOf<ClassMixinModel>()

    override fun register(context: RegistrarContext) {
        // The eloquent ignore lists are added first, then dispatch traits, then mixins.
        eloquent.register(context)
        register(methodsWithConstructorParameters, context)
        register(classMixins, context)
    }

}
