/*
 * Holds the plugin settings as one mutable class. Nested objects group the settings by feature,
 * and plain fields with defaults cover paths, PHP class names, module roots, packages, completion
 * and Blade options. Whether enabling is decided automatically or manually is stored as a string
 * in enabledCheckType. The computed isEnabledCalculatedAuto property reads that string, and the
 * two setter methods write it.
 */
package com.selvotec.plugin.extension.settings

import com.selvotec.plugin.authorization.LaravelAuthorization
import com.selvotec.plugin.events.LaravelEvents
import com.selvotec.plugin.extension.FixedClass
import com.selvotec.plugin.extension.inspections.LaravelIdeaInspections
import com.selvotec.plugin.generation.LaravelCodeGeneration
import com.selvotec.plugin.helperCodeGeneration.LaravelHelperCodeCommonSettings
import com.selvotec.plugin.integrations.terminal.RunConsoleSettings
import com.selvotec.plugin.routing.LaravelRouting
import com.selvotec.plugin.translation.LaravelTranslation
import com.selvotec.plugin.validation.LaravelValidation
import com.selvotec.plugin.views.LaravelViews

@FixedClass
class LaravelIdeaSettingsState {
    var authorization = LaravelAuthorization()
    var translation = LaravelTranslation()
    var validation = LaravelValidation()
    var views = LaravelViews()
    var routing = LaravelRouting()
    var events = LaravelEvents()
    var phpTypes = PhpTypeSettings()
    var inspections = LaravelIdeaInspections()
    var codeGeneration = LaravelCodeGeneration()
    var helperCode = LaravelHelperCodeCommonSettings()
    var runConsole = RunConsoleSettings()

    //common
    var defaultLanguage = "en"
    var configDirectory = "config"
    /**
     * Only the exact string "auto" makes isEnabledCalculatedAuto true. Any other value, "manual"
     * or a mistyped one, counts as not automatic.
     */
    var enabledCheckType = "auto"

    var manualEnabled: Boolean = false
    var manualFrameworkType = "laravel"
    /**
     * Defaults to Int.MAX_VALUE, the largest Int, instead of a real version number.
     */
    var manualFrameworkVersion: Int = Int.Companion.MAX_VALUE
    var appNamespace: String = "App"
    var frameworkFound = false

    var laravelBasePath = ""
    var appDirectory = "app"
    /**
     * The doubled backslashes are Kotlin escapes, so the stored value is App\User, a namespaced
     * PHP class name.
     */
    var userClassName = "App\\User"
    var controllersBaseClass = "App\\Http\\Controllers\\Controller"
    var publicDirectory = "public"
    var dotEnvFileLocation = ".env"
    var moduleSystemName = "app"
    var langDirectory = "resources/lang"
    /**
     * Has the same default as langDirectory but is a separate field, so changing one leaves the
     * other as it is.
     */
    var inModuleLangDirectory = "resources/lang"
    var lowerCaseTranslationNamespaces: Boolean = true
    val isEnabledCalculatedAuto: Boolean
        get() = this.enabledCheckType == "auto"

    /**
     * Stores the same literal the getter compares against, so isEnabledCalculatedAuto reads true
     * afterwards.
     */
    fun setEnabledCalculatedAuto() {
        this.enabledCheckType = "auto"
    }

    /**
     * Stores "manual", so the getter reads false, as it would for any value other than "auto".
     */
    fun setEnabledCalculatedManual() {
        this.enabledCheckType = "manual"
    }

    //module system
    var directoryModuleSystemRoot = "app/Domain"
    var directoryModuleAlwaysAllowAppModule: Boolean = true
    var nwidartModuleSystemRoot: String = "Modules"
    var composerDirectoryModuleSystemRoot: String = "modules"
    var composerDirectorySourcesPath: String = "src"
    var composerDirectoryModuleAlwaysAllowAppModule: Boolean = false

    //packages
    var packageLangNamespace: String = ""
    /**
     * Each settings instance gets its own new empty map, so instances never share entries.
     */
    var ignoreUnusedViews: MutableMap<String, Long> = mutableMapOf()
    var cachePackagesInfo: Boolean = true

    //fixes
    var searchEloquentUsages: Boolean = false
    var considerOneByteTinyIntFieldsAsBoolean: Boolean = true

    //completions
    var databaseTableCompletionStyle = "only_tables"
    var showConfigValues: Boolean = true

    //blade
    var bladeComponentViewsDirectory = "resources/views/components"
    var bladeAttributesOwner = 1
    var bladeComponentTagPrefix: String = "x-"
}
