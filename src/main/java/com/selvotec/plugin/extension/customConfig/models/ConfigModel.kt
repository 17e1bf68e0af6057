/*
 * Holds the sections of a custom config as mutable properties, each starting as an empty model,
 * and passes registration on to all of them. register hands one RegistrarContext to all twelve
 * properties in declaration order. The two list properties go through the interface's list helper,
 * so their elements register in list order.
 */
package com.selvotec.plugin.extension.customConfig.models

import com.selvotec.plugin.extension.customConfig.models.auth.AuthModel
import com.selvotec.plugin.extension.customConfig.models.blade.BladeModel
import com.selvotec.plugin.extension.customConfig.models.codeGeneration.CodeGenerationModel
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionModel
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionsModel
import com.selvotec.plugin.extension.customConfig.models.database.DatabaseModel
import com.selvotec.plugin.extension.customConfig.models.eloquent.EloquentModel
import com.selvotec.plugin.extension.customConfig.models.helperCode.HelperCodeModel
import com.selvotec.plugin.extension.customConfig.models.inertia.InertiaModel
import com.selvotec.plugin.extension.customConfig.models.packages.PackagesModel
import com.selvotec.plugin.extension.customConfig.models.routing.RoutingModel
import com.selvotec.plugin.extension.customConfig.models.views.ViewsModel

class ConfigModel : DynamicConfigRegistrar {
    companion object {
        /**
         * Shared default instance; since its properties are vars, assigning to them changes the
         * object that every user of EMPTY sees.
         */
        val EMPTY = ConfigModel()
    }

    var auth: AuthModel = AuthModel()
    var completion: CompletionModel = CompletionModel()
    /**
     * Starts empty, so a config that omits this section registers nothing for it.
     */
    var completions: List<CompletionsModel> = listOf()
    var view: ViewsModel = ViewsModel()
    var blade: BladeModel = BladeModel()
    var routing: RoutingModel = RoutingModel()
    var codeGenerations: List<CodeGenerationModel> = listOf()
    var database: DatabaseModel = DatabaseModel()
    var eloquent: EloquentModel = EloquentModel()
    var helperCode: HelperCodeModel = HelperCodeModel()
    var inertia: InertiaModel = InertiaModel()
    var packages: PackagesModel = PackagesModel()

    /**
     * Every section writes into the same context, so sections that add to shared collections, as
     * AuthModel does, contribute in this call order.
     */
    override fun register(context: RegistrarContext) {
        this.auth.register(context)
        this.completion.register(context)
        register(this.completions, context)
        this.view.register(context)
        this.blade.register(context)
        this.routing.register(context)
        register(this.codeGenerations, context)
        this.database.register(context)
        this.eloquent.register(context)
        this.helperCode.register(context)
        this.inertia.register(context)
        this.packages.register(context)
    }


}
