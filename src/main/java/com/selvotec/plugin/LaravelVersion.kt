/*
 * Answers version-dependent framework questions from one wrapped integer, where each predicate
 * compares it with a fixed threshold. Most predicates use an inclusive >= and switch on from their
 * threshold upward. hasCommandsInTheKernel, hasAuthServiceProviderByDefault and hasHttpKernelClass
 * use a strict < and switch off instead. getEloquentEvents builds a tiered list from the same
 * integer, and toString formats it via getLaravelVersionString.
 */
package com.selvotec.plugin

import com.selvotec.plugin.common.composer.getLaravelVersionString

/**
 * As a value class, the wrapper is inlined to its Int where possible, and equality compares the
 * wrapped number.
 */
@JvmInline
value class LaravelVersion(private val version: Int) {
    fun supportsCollectionProxies(): Boolean = version >= 540

    fun hasIlluminateCarbonClass(): Boolean = version >= 550

    fun hasMethodDirective(): Boolean = version >= 560

    fun hasBladeLoopOddEvenMethods(): Boolean = version >= 580

    fun bladeComponents(): Boolean = version >= 700

    fun hasMigrationIdMethod(): Boolean = version >= 700

    fun supportsEloquentCasts(): Boolean = version >= 700

    fun supportsClassFactories(): Boolean = version >= 800

    fun supportsSchemaDumps(): Boolean = version >= 800

    fun newSeedersDirectory(): Boolean = version >= 800

    fun supportsAnonymousMigrations(): Boolean = version >= 837

    fun hasClassDirective(): Boolean = version >= 851

    fun hasComponentsSlotClass(): Boolean = version >= 856

    fun hasComponentsIndexFileSuffix(): Boolean = version >= 862

    fun hasAwareDirective(): Boolean = version >= 864

    fun hasJsDirective(): Boolean = version >= 871

    fun supportsNewEloquentAttributeSyntax(): Boolean = version >= 877

    /**
     * Strict < makes this the exact complement of the >= 900 predicates: 899 gives true here,
     * while 900 gives false here and true for facadeAliasesHardcoded.
     */
    fun hasCommandsInTheKernel(): Boolean = version < 900

    fun facadeAliasesHardcoded(): Boolean = version >= 900

    fun hasBuilderClassInterfaces(): Boolean = version >= 900

    fun hasCheckedAndSelectedDirectives(): Boolean = version >= 900

    fun supportsNewXSlotSyntax(): Boolean = version >= 900

    fun hasViteDirective(): Boolean = version >= 919

    fun newMailableSyntax(): Boolean = version >= 935

    fun eloquentSupportsUuid(): Boolean = version >= 930

    fun hasStyleDirective(): Boolean = version >= 950

    fun routeMiddlewareAliasField(): Boolean = version >= 1000

    fun newValidationRuleContract(): Boolean = version >= 1000

    fun laravel10TypeHints(): Boolean = version >= 1000

    fun hasSessionDirective(): Boolean = version >= 1038

    fun hasCastsMethod(): Boolean = version >= 1100

    fun usesBootstrapAppFile(): Boolean = version >= 1100

    fun hasHiddenConfigDirectory(): Boolean = version >= 1100

    fun hasAuthServiceProviderByDefault(): Boolean = version < 1100

    fun hasLaravel11Routing(): Boolean = version >= 1100

    fun hasLaravel11ProvidersLocation(): Boolean = version >= 1100

    /**
     * Complement of usesBootstrapAppFile at the same 1100 threshold, so exactly one of the two
     * holds for any version.
     */
    fun hasHttpKernelClass(): Boolean = version < 1100

    fun usesCollectionClassProperty(): Boolean = version >= 1117

    fun usesCollectionByAttribute(): Boolean = version >= 1128

    fun supportsFacadeBuilders(): Boolean = version >= 1131

    fun scopesDefinedByAttribute(): Boolean = version >= 1206

    fun hasObservedByAttribute(): Boolean = version >= 1044

    fun hasContextDirective(): Boolean = version >= 1220

    fun hasHasStackDirective(): Boolean = version >= 1239

    fun hasHasIncludeIsolatedDirective(): Boolean = version >= 1247

    fun hasNewLaravel13Attributes(): Boolean = version >= 1300

    /**
     * Starts from eleven base events and appends the tier of the highest matching threshold: 1000
     * gives fourteen events, 900 gives twelve (adding replicating), and 700 gives only the base
     * eleven.
     */
    fun getEloquentEvents(): List<String> =
        listOf(
            "creating", "created", "updating", "updated", "saving", "saved",
            "deleting", "deleted", "restoring", "restored", "retrieved",
        ) + if (version >= 1000) {
            listOf("forceDeleting", "forceDeleted", "replicating")
        } else if (version >= 800) {
            listOf("replicating")
        } else {
            emptyList()
        }

    /**
     * The text form comes entirely from getLaravelVersionString, not from this class.
     */
    override fun toString(): String = getLaravelVersionString(version)
}
