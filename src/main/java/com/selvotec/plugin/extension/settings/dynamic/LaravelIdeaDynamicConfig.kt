/*
 * Gathers configuration that enabled packages, Blade settings and JS settings contribute at
 * runtime into one mutable object of collections and sub-configs. init fills it: every enabled
 * package first, then the project's Blade settings, then the JS settings write into this same
 * instance. finishSetup is meant to run afterwards, since it completes the completion, reference
 * and view sub-configs from what was gathered and then asks the settings to refresh code
 * generations and packages.
 */
package com.selvotec.plugin.extension.settings.dynamic

import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.components.sources.BladePhpNamespaceComponentSource
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.blade.BladeComponentRoot
import com.selvotec.plugin.extension.settings.dynamic.blade.fromConfig.BladeComponentsFromConfig
import com.selvotec.plugin.extension.settings.dynamic.livewire.LivewireExtraRoot
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.js.JsSettings
import com.lorlalin.plugin_pack.linkedListOf

class LaravelIdeaDynamicConfig {

    val additionalGates = mutableSetOf<String>()

    val routing = RoutingDynamicConfig()

    val completion = DynamicConfigStringParameterCompletion<StringCompletion>()
    val references = DynamicConfigStringParameterCompletion<StringReferences>()
    val view = ViewDynamicConfig()

    val bladeComponentRoots = linkedListOf<BladeComponentRoot>()
    val ignoreBladeComponentRoots = mutableSetOf<String>()

    val bladeComponentsFromConfig = linkedListOf<BladeComponentsFromConfig>()

    /**
     * Each tag is paired with an optional string, and null is allowed for the second element.
     */
    val bladeComponentsList = mutableListOf<Pair<BladeComponentTag, String?>>()
    val bladeComponentPhpNamespaces = mutableListOf<BladePhpNamespaceComponentSource>()

    /**
     * Keyed by directive name, so a repeated name replaces the earlier injection info; a null
     * value still registers the directive.
     */
    val bladeDirectives = mutableMapOf<String, BladeInjectionInfo?>()
    val bladeIfDirectives = mutableSetOf<String>()
    val bladeScriptDirectives = mutableSetOf<String>()

    val codeGenerations = linkedListOf<CodeGenerationSettings>()

    val database = DatabaseDynamicConfig()
    val helperCode = HelperCodeDynamicConfig()
    val js = JsDynamicConfig()
    val inertia = InertiaDynamicConfig()

    val livewireExtraRoots = mutableListOf<LivewireExtraRoot>()
    val routingAdditionalMiddleware = mutableSetOf<String>()

    /**
     * One table name per Fqn; a later write for the same class overwrites the earlier one.
     */
    val eloquentModelTables = mutableMapOf<Fqn, String>()

    val enabledPackages = mutableMapOf<String, Int>()
    val disabledPackages = mutableSetOf<String>()

    val passportConfigScopes = mutableListOf<Pair<String, String>>()
    val passportConfigScopeFiles = mutableListOf<String>()

    /**
     * Nothing here clears earlier contents, so calling init twice on one instance adds to what is
     * already collected.
     */
    fun init(settings: LaravelIdeaSettings) {

        settings.packages.enabledPackages().forEach {
            it.updateDynamicConfig(settings, this)
        }

        // When getInstance returns null for the project, Blade contributions are skipped without
        // error.
        BladeSettings.getInstance(settings.project)?.also {
            it.updateDynamicConfig(settings, this)
        }

        // JsSettings only receives the js sub-config, not this whole object.
        JsSettings.getInstance(settings.project)?.also {
            it.fillDynamicConfig(this.js)
        }
    }

    /**
     * Run after init: for example, view.finishSetup builds projectViewInfo from viewPaths, so
     * calling it before contributors add paths leaves it null.
     */
    fun finishSetup(settings: LaravelIdeaSettings) {
        completion.finishSetup()
        references.finishSetup()
        view.finishSetup()
        settings.updateCodeGenerations()
        // Package processing runs only when some contributor asked to enable or disable packages;
        // with both collections empty it is skipped.
        if (enabledPackages.isNotEmpty() || disabledPackages.isNotEmpty()) {
            settings.processPackages()
        }
    }
}
