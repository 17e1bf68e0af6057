package com.selvotec.plugin.extension.customConfig.models

interface DynamicConfigRegistrar {
    fun register(context: RegistrarContext)

    fun List<DynamicConfigRegistrar>.register(context: RegistrarContext) {
        this.forEach {
            it.register(context)
        }
    }
}
