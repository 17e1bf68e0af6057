/*
 * Holds per-project code generation preferences and combines them with the configured PHP version
 * to produce PHP syntax fragments such as return type suffixes, nullable type lists and quoted
 * literals. The map of code generations is built lazily and cached. Initial class generations and
 * enabled package generations are filtered by availability and keyed by id. They are then merged
 * with dynamic config and custom generations into one sorted list, and the registered actions are
 * synced. Named boolean and string values are stored only when they differ from their defaults.
 * New model settings come from this object or from the global instance, depending on a flag.
 */
package com.selvotec.plugin.generation

import com.selvotec.plugin.PhpVersion
import com.selvotec.plugin.eloquent.database.generations.NewModelFromDatabaseGeneration
import com.selvotec.plugin.extension.FixedClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.actions.registrar.GenerationActionsRegistrar
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.models.settings.GenerationAction
import com.selvotec.plugin.generation.models.settings.customGenerations.CustomGeneration
import com.selvotec.plugin.generation.models.settings.specialGenerations.ClearLaravelIdeaCaches
import com.selvotec.plugin.generation.models.settings.specialGenerations.UpdateIdeJsonGeneration
import com.selvotec.plugin.generation.newModel.settings.NewModelSettings
import com.selvotec.plugin.generation.pivot.PivotGenerationAction
import com.selvotec.plugin.helperCodeGeneration.HelperCodeGeneration
import com.selvotec.plugin.integrations.terminal.actions.RunArtisanCommandGeneration
import com.selvotec.plugin.routing.search.RouteSearchAction
import com.selvotec.plugin.views.usages.unused.FindUnusedViewsAction
import com.lorlalin.plugin_pack.strings.addPrefix

@FixedClass
class LaravelCodeGeneration : GenerationValues {
    fun changePhpVersion(newVersion: Int) {
        phpVersion = PhpVersion(newVersion)
    }

    /**
     * A return type is emitted only when the user option is on and the PHP version allows it, so
     * either one can turn types off.
     */
    fun generateReturnTypes() =
        addReturnTypes && phpVersion.returnTypesAllowed()

    fun getReturnString(returnClassName: String) =
        if (generateReturnTypes()) ": $returnClassName" else ""

    /**
     * The lambda overload builds the class name only when a return type will actually be written.
     */
    fun getReturnString(getReturnClassName: () -> String) = if (generateReturnTypes()) ": " + getReturnClassName() else ""

    private fun generateVoidReturnType() =
        addReturnTypes && useVoidReturnType && phpVersion.voidReturnTypeAllowed()

    val voidReturnString: String get() = if (generateVoidReturnType()) ": void" else ""

    private fun useMixedType() =
        useMixedType && phpVersion.mixedType()


    val mixedReturnString: String get() = if (useMixedType()) ": mixed" else ""
    val mixedParameterString: String get() = if (useMixedType()) "mixed " else ""

    fun generatePrimitiveParameterTypes() = phpVersion.primitiveParameterTypesAllowed()

    fun generateClassPropertyTypes() = phpVersion.classPropertyTypesAllowed()

    fun useConstructorPropertyPromotion(): Boolean {
        return usePropertyPromotion && phpVersion.constructorPropertyPromotion()
    }

    fun useUnionTypes() =
        useUnionTypes && phpVersion.unionTypes()

    fun useReadOnlyProperties() = phpVersion.readOnlyProperties()

    fun useReadonlyOnClass() = phpVersion.readOnlyClasses()

    fun useNamedParameters() = phpVersion.namedParameters()

    fun shortLambdasAvailable() = phpVersion.shortLambdas()

    fun quote(s: String) = preferredQuote + s + preferredQuote

    /**
     * Backslashes are doubled before quotes are escaped, because the reverse order would double
     * the backslash just added for each quote. For example, with quote ' the input a'b\ becomes
     * a'b\\, then a\'b\\, and is finally wrapped as 'a\'b\\'.
     */
    fun makeLiteral(s: String): String = quote(s.replace("""\""", """\\""").replace(preferredQuote, "\\$preferredQuote"))

    /**
     * A null list gives an empty list, and a non-nullable result is returned unchanged. Otherwise
     * ["int"] becomes ["?int"] in modern style, or ["int", "null"] in union style.
     */
    fun makeTypesNullable(types: List<String>?, isNullable: () -> Boolean): List<String> {
        if (types == null) return emptyList()
        if (!isNullable()) return types
        return if (useModernNullable) {
            types.map { it.addPrefix('?') }
        } else {
            types + "null"
        }
    }

    /**
     * A null value means the map has not been computed yet. Only updateCodeGenerations assigns it.
     */
    private var codeGenerations: Map<String, CodeGenerationSettings>? = null

    var allGenerations: List<CodeGenerationSettings> = emptyList()
        private set

    /**
     * On the first call, this computes and caches the map through updateCodeGenerations, falling
     * back to an empty map if it is still null.
     */
    fun getCodeGenerations(settings: LaravelIdeaSettings): Map<String, CodeGenerationSettings> {
        return codeGenerations ?: run {
            updateCodeGenerations(settings)
            codeGenerations ?: emptyMap()
        }
    }

    fun updateCodeGenerations(settings: LaravelIdeaSettings) {
        // Locking on this instance prevents two concurrent updates from interleaving their writes
        // to codeGenerations and allGenerations.
        synchronized(this) {
            val initialGenerations = settings.initialClassGenerations()
            val packageGenerations =
                settings.packages.enabledPackages().flatMap { it.codeGenerations }
            // associateBy keeps the last entry for a duplicate id, so a package generation
            // replaces an initial one that has the same id.
            codeGenerations = (initialGenerations + packageGenerations).filter {
                it.isAvailable(settings)
            }.associateBy {
                it.id
            }.toMap()
            // By this point codeGenerations has just been assigned, so getCodeGenerations returns
            // it without recursing into this method.
            allGenerations = (getCodeGenerations(settings).values + settings.dynamicConfig.codeGenerations).let {
                it + customGenerations.map { customGeneration -> customGeneration.createGeneration() }
            }.sortedWith(CodeGenerationTitleOrder())
            // Actions are synced only after allGenerations holds the new list.
            GenerationActionsRegistrar.syncActions(settings)
        }
    }

    companion object {
        /**
         * This list is shared by all instances; getSpecialGenerations filters it for each settings
         * object.
         */
        private val specialGenerations: List<GenerationAction> = listOf(
            HelperCodeGeneration(),
            FindUnusedViewsAction(),
            UpdateIdeJsonGeneration(),
            ClearLaravelIdeaCaches(),
            NewModelFromDatabaseGeneration(),
            RunArtisanCommandGeneration(),
            PivotGenerationAction(),
            RouteSearchAction()
        )
    }

    fun getSpecialGenerations(settings: LaravelIdeaSettings): List<GenerationAction> =
        specialGenerations.filter {
            it.isAvailable(settings)
        }

    override fun getGenerationBooleanValue(name: String, defaultValue: Boolean): Boolean {
        return generationBooleanSettings[name] ?: defaultValue
    }

    override fun setGenerationBooleanValue(name: String, value: Boolean, defaultValue: Boolean) {
        // Writing a default value removes the entry, so the map holds only overrides and callers
        // always get the default for names that are absent.
        if (value != defaultValue) {
            generationBooleanSettings[name] = value
        } else {
            generationBooleanSettings.remove(name)
        }
    }

    override fun getGenerationStringValue(name: String, defaultValue: String): String {
        return generationStringSettings[name] ?: defaultValue
    }

    override fun setGenerationStringValue(name: String, value: String, defaultValue: String) {
        if (value != defaultValue) {
            generationStringSettings[name] = value
        } else {
            generationStringSettings.remove(name)
        }
    }

    // Escapes every quote that is not already preceded by a backslash
    fun makeStringLiteralString(s: String): String {
        // The regex matches a quote together with one optional preceding character. In it's, the
        // match t' becomes t\', which gives 'it\'s'. A quote at the very start matches alone and
        // becomes \'.
        return preferredQuote + ".?$preferredQuote".toRegex().replace(s) { m ->
            val value = m.value
            when {
                value.isEmpty() -> ""
                value.length == 1 -> """\$value"""
                // A quote already preceded by a backslash is kept as it is, so the text is not
                // escaped twice.
                value[0] == '\\' -> value
                else -> "${value[0]}\\${value[1]}"
            }
        } + preferredQuote
    }

    /**
     * This quote is used by quote, makeLiteral and makeStringLiteralString, both for wrapping and
     * for escaping.
     */
    var preferredQuote: String = "'"
    var bladeRouteNamePrefix: String = "{{ route("
    var bladeRouteNameSuffix: String = ") }}"

    var pluralControllerName: Boolean = true
    var fakerUseMethods: Boolean = true
    var useGlobalFakerCall: Boolean = false
    var globalFakerCall: String = "fake()"

    var useReturnForEloquentScopes: Boolean = true
    var useNewEloquentAttributes: Boolean = true
    var preferAttributeOnScopes: Boolean = true
    var autoFillClassSuffixes: Boolean = true
    var addPhpDocs: Boolean = false
    var addReturnTypes: Boolean = true
    var usePropertyPromotion: Boolean = true
    var useUnionTypes: Boolean = true
    var useMixedType: Boolean = true
    var useVoidReturnType: Boolean = true
    var useModernNullable: Boolean = true

    var suggestEloquentMethods: Boolean = true
    var suggestMigrationSchemaMethods: Boolean = true

    var guessNamespacesForInClassGenerations: Boolean = true

    var newModelUseProjectSettings: Boolean = false

    /**
     * When project settings are off, both this property and newModelGenerationValues come from the
     * global settings instance instead of this object.
     */
    val newModelSettings: NewModelSettings
        get() = if (newModelUseProjectSettings) newModel else LaravelCodeGenerationGlobalSettings.getInstance().newModel

    val newModelGenerationValues: GenerationValues
        get() =
            if (newModelUseProjectSettings) this else LaravelCodeGenerationGlobalSettings.getInstance()

    var newModel: NewModelSettings = NewModelSettings()
    var eachTraitInOwnUse: Boolean = false

    /**
     * This can be changed only through changePhpVersion, and every syntax check above consults it.
     */
    private var phpVersion: PhpVersion = PhpVersion(504)
    var generationBooleanSettings: MutableMap<String, Boolean> = mutableMapOf()
    var generationStringSettings: MutableMap<String, String> = mutableMapOf()

    /**
     * Custom generations are turned into generations only inside updateCodeGenerations, so changes
     * here do not appear in allGenerations until that method runs again.
     */
    var customGenerations: List<CustomGeneration> = emptyList()
}
