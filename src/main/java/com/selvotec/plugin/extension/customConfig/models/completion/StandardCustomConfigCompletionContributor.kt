/*
 * Chooses, from the name in a completions model's complete field, the registrar that provides
 * completions or references for a custom config value. Most branches wrap an existing provider in
 * CustomConfigInstanceCompletionRegistrar through a factory, while keys with their own logic get a
 * dedicated registrar. Providers that are built up front go through
 * ReadyInstanceStringCompletionFactory. Providers whose constructor takes a lookup element factory
 * go through StringCompletionFactory.make, which defers construction until such a factory is
 * supplied. Keys under the references section use CustomConfigInstanceReferencesRegistrar with the
 * matching reference factories instead of a completion registrar.
 */
package com.selvotec.plugin.extension.customConfig.models.completion

import com.intellij.openapi.project.Project
import com.selvotec.plugin.authorization.GateNamesCompletion
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.ClassFieldsCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.ConfigCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.CustomConfigCommonCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.CustomConfigInstanceCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.CustomConfigInstanceReferencesRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.DirectoryFilesCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.EloquentFieldsCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.StaticStringsCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.TranslationCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.ViewNameCompletionRegistrar
import com.selvotec.plugin.files.AssetCompletion
import com.selvotec.plugin.files.ModuleNameCompletion
import com.selvotec.plugin.misc.console.completions.ConsoleCommandParameterCompletion
import com.selvotec.plugin.misc.console.completions.ConsoleCommandSignatureCompletion
import com.selvotec.plugin.packages.inertia.InertiaPagesCompletion
import com.selvotec.plugin.packages.passport.LaravelPassportScopeCompletionData
import com.selvotec.plugin.eloquent.completions.EloquentCastValueReferences
import com.selvotec.plugin.routing.completions.ActionMethodCompletion
import com.selvotec.plugin.routing.completions.MiddlewareCompletion
import com.selvotec.plugin.routing.completions.RouteNamesCompletion
import com.selvotec.plugin.validation.MultipleValidationRuleReferences
import com.selvotec.plugin.validation.SingleValidationRuleReferences

/**
 * Holds no state, so one instance can serve any number of getCompletion calls.
 */
class StandardCustomConfigCompletionContributor : CustomConfigCompletionContributor {
    /**
     * Returns null for any key not listed in the when, including case variants, because matching
     * is exact string equality; for example "routeName" yields a registrar while "RouteName"
     * yields null.
     */
    override fun getCompletion(project: Project, model: CompletionsModel): CompletionRegistrar<*>? {
        // Each call builds a fresh registrar. Provider objects are also built fresh, except that
        // routeName reuses RouteNamesCompletion.INSTANCE and passportScopeId passes a lambda
        // returning LaravelPassportScopeCompletionData itself. The keys policy, gate and authRule
        // all map to the same gate-name completion. artisanCommandParameter and eloquentCasts are
        // the only keys built through StringCompletionFactory.make rather than from a ready
        // instance.
        return when (model.complete) {
            "artisanCommandName" -> CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(ConsoleCommandSignatureCompletion()))
            "staticStrings" -> StaticStringsCompletionRegistrar()
            "classFields" -> ClassFieldsCompletionRegistrar()
            "policy", "gate" -> CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(GateNamesCompletion()))
            "translationKey" -> TranslationCompletionRegistrar()
            "moduleName" -> CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(ModuleNameCompletion()))
            "configKey" -> ConfigCompletionRegistrar()
            "eloquentFields" -> EloquentFieldsCompletionRegistrar()
            "routeName" -> CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(RouteNamesCompletion.INSTANCE))
            "artisanCommandParameter" -> CustomConfigInstanceCompletionRegistrar(StringCompletionFactory.make { ConsoleCommandParameterCompletion(it) })
            "viewName" -> ViewNameCompletionRegistrar()
            "directoryFiles" -> DirectoryFilesCompletionRegistrar()
            "assetPath" -> CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(AssetCompletion()))
            "authRule" -> CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(GateNamesCompletion()))
            "routeAction" -> CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(ActionMethodCompletion()))
            "routeMiddleware" -> CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(MiddlewareCompletion()))
            "inertiaPage" -> CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(InertiaPagesCompletion()))
            "passportScopeId" -> CustomConfigCommonCompletionRegistrar { LaravelPassportScopeCompletionData }

            // REFERENCES SECTION - use references registrar with factories
            "validationRule" -> CustomConfigInstanceReferencesRegistrar(ReadyInstanceStringReferencesFactory(SingleValidationRuleReferences()))
            "validationRules" -> CustomConfigInstanceReferencesRegistrar(ReadyInstanceStringReferencesFactory(MultipleValidationRuleReferences()))
            "eloquentCasts" -> CustomConfigInstanceReferencesRegistrar(StringCompletionFactory.make { EloquentCastValueReferences(it) })
            else -> null
        }
    }
}
