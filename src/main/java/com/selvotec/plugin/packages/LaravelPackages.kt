/*
 * Tracks which framework package integrations are active for a project and hands out per-package
 * data. The companion holds a fixed list of project-service classes plus extra supports, and each
 * read of `packages` resolves these through the project and calls initProject on them.
 * processPackagesAfterComposerChanges must run first: it stores packageVersions, marks each
 * package found or not found, and calls afterProjectOpen once per newly enabled name.
 * getPackageVersion and getPackageCache read packageVersions, so they return null until that call
 * has stored a version, and the Blade component manager changes only when
 * updateBladeComponentManager is called.
 */
package com.selvotec.plugin.packages

import com.selvotec.plugin.blade.bladeIcons.BladeIconsPackage
import com.selvotec.plugin.blade.bladeX.BladeXSettings
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.blade.components.MultiBladeComponentManager
import com.selvotec.plugin.blade.components.managers.PhpNamespaceComponentManager
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.blade.livewire.volt.LivewireVoltPackage
import com.selvotec.plugin.common.composer.ComposerFrameworkInfo
import com.selvotec.plugin.eloquent.database.EloquentModelRelatedTableProvider
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.adjacency_list.LaravelAdjacencyListPackage
import com.selvotec.plugin.packages.blade_ui_kit.BladeUiKitPackage
import com.selvotec.plugin.packages.dusk.DuskPackage
import com.selvotec.plugin.packages.envoy.EnvoyPackage
import com.selvotec.plugin.packages.faker.FakerPackage
import com.selvotec.plugin.packages.filament.FilamentPackage
import com.selvotec.plugin.packages.flux.FluxPackage
import com.selvotec.plugin.packages.fractal.FractalPackage
import com.selvotec.plugin.packages.has_many_deep.EloquentHasManyDeepPackage
import com.selvotec.plugin.packages.inertia.InertiaPackage
import com.selvotec.plugin.packages.laravel_cte.LaravelCtePackage
import com.selvotec.plugin.packages.loris_actions.LaravelActionsPackage
import com.selvotec.plugin.packages.models.AdditionalSupport
import com.selvotec.plugin.packages.models.PackageSupport
import com.selvotec.plugin.packages.nova.NovaPackage
import com.selvotec.plugin.packages.passport.LaravelPassportPackage
import com.selvotec.plugin.packages.permission.LaravelPermissionPackage
import com.selvotec.plugin.packages.pest.PestPackage
import com.selvotec.plugin.packages.php_native_mobile.PhpNativeMobilePackage
import com.selvotec.plugin.packages.power_joins.LaravelPowerJoinsPackage
import com.selvotec.plugin.packages.wayfinder.WayfinderPackage

class LaravelPackages(private val settings: LaravelIdeaSettings) {

    companion object {
        /**
         * The order of this list is the order in which packages are processed and returned by
         * every list derived from it.
         */
        val packages = listOf(
            BladeXSettings::class.java,
            LivewireSettings::class.java,
            LaravelModulesSettings::class.java,
            DuskPackage::class.java,
            LegacyFactoriesPackage::class.java,
            NovaPackage::class.java,
            JetstreamPackage::class.java,
            InertiaPackage::class.java,
            LaravelActionsPackage::class.java,
            BladeIconsPackage::class.java,
            SanctumPackage::class.java,
            LaravelPassportPackage::class.java,
            FractalPackage::class.java,
            LaravelPermissionPackage::class.java,
            BladeUiKitPackage::class.java,
            PestPackage::class.java,
            MultiTenantPackage::class.java,
            FilamentPackage::class.java,
            EnvoyPackage::class.java,
            SpatieCollectionMacrosPackage::class.java,
            ZiggyPackage::class.java,
            SpatieRouteAttributesPackage::class.java,
            LivewireVoltPackage::class.java,
            OctoberRainPackage::class.java,
            LaravelLiftPackage::class.java,
            FakerPackage::class.java,
            FluxPackage::class.java,
            LaravelPowerJoinsPackage::class.java,
            EloquentHasManyDeepPackage::class.java,
            LaravelCtePackage::class.java,
            WayfinderPackage::class.java,
            LaravelAdjacencyListPackage::class.java,
            PhpNativeMobilePackage::class.java,
        ) as List<Class<out PackageSupport>>

        val additionalSupport: List<AdditionalSupport> = listOf(EloquentModelRelatedTableProvider())

        /**
         * Works without a project, so package entries here are Class objects rather than service
         * instances, and T is matched against both those and the additionalSupport instances.
         */
        inline fun <reified T> getAllSupportedPackages(): List<T> {
            return (packages + additionalSupport).filterIsInstance<T>()
        }
    }

    /**
     * Names that have already had afterProjectOpen called; names are never removed, so a package
     * that is disabled and then re-enabled does not get it again.
     */
    private val lastTimeEnabledPackages = mutableSetOf<String>()

    /**
     * Package name to version from the latest composer processing; the whole map is replaced each
     * time, and it is empty until then.
     */
    private var packageVersions = mapOf<String, Int>()

    /**
     * Holds one PackageCache per package name; getPackageCache reads and writes it only inside
     * synchronized(cache).
     */
    val cache = mutableMapOf<String, PackageCache>()

    var bladeComponentManager: BladeComponentManager? = null
        private set

    /**
     * Recomputed on every read: classes whose service resolves to null are dropped, and
     * initProject runs again on each returned package.
     */
    val packages: List<PackageSupport>
        get() = Companion.packages.mapNotNull { settings.project.getService(it)?.also { p -> p.initProject(settings.project) } }

    fun enabledPackages() = packages.filter { it.enabled() }

    fun enabledAdditionalSupport() = additionalSupport.filter { it.enabled(settings.project) }

    /**
     * Like getAllSupportedPackages, but only enabled service instances and enabled additional
     * supports are matched.
     */
    inline fun <reified T> getSupportedPackages(): List<T> {
        return (enabledPackages() + enabledAdditionalSupport()).filterIsInstance<T>()
    }

    fun getPackageVersion(packageName: String) = packageVersions[packageName]

    fun processPackagesAfterComposerChanges(composerFrameworkInfo: ComposerFrameworkInfo) {
        // Map plus map lets composer entries override dynamic-config entries on the same key, e.g.
        // config {"x" to 1} plus installed {"x" to 3} gives 3.
        val versions = settings.dynamicConfig.enabledPackages + composerFrameworkInfo.packagesInstalled
        val disabledPackages = settings.dynamicConfig.disabledPackages

        packageVersions = versions
        Companion.packages.forEach { packageClass ->
            val packageInfo = settings.project.getService(packageClass) ?: return@forEach
            packageInfo.initProject(settings.project)
            val name = packageInfo.name
            // A disabled name wins over any known version, and it skips mainEnabledChange and
            // afterProjectOpen.
            if (name in disabledPackages) {
                packageInfo.notFound("$name is disabled by ide.json")
                return@forEach
            }
            // A package found only through the vendor composer.json gets Int.MAX_VALUE here, but
            // that value is not stored in packageVersions, so getPackageCache returns null for it.
            val packageVersion = versions[name]
            if (packageVersion != null) {
                packageInfo.found(packageVersion)
            } else if (settings.getProjectFile("${settings.vendorPath}/$name/composer.json") != null) {
                // installed in vendor without a known version
                packageInfo.found(Int.MAX_VALUE)
            } else {
                packageInfo.notFound("$name not found in composer.lock/composer.json")
            }
            packageInfo.mainEnabledChange(settings.enabled())

            // The name check makes afterProjectOpen run once per package across repeated composer
            // changes.
            if (packageInfo.enabled() && name !in lastTimeEnabledPackages) {
                lastTimeEnabledPackages.add(name)
                packageInfo.afterProjectOpen()
            }
        }
    }

    fun getPackageCache(packageName: String): PackageCache? {
        // Packages with no stored version get no cache at all.
        val packageVersion = packageVersions[packageName] ?: return null
        synchronized(cache) {
            val currentCache = cache.getOrPut(packageName) {
                PackageCache(packageVersion)
            }
            // A version change discards the old cache: if it was built for version 5 and the
            // version is now 6, a fresh PackageCache(6) replaces it.
            if (currentCache.packageVersion == packageVersion) return currentCache

            val newCache = PackageCache(packageVersion)
            cache.put(packageName, newCache)
            return newCache
        }
    }

    fun updateBladeComponentManager() {
        bladeComponentManager = calculateBladeComponentManager()
    }

    private fun calculateBladeComponentManager(): BladeComponentManager? {
        // When the main settings are disabled, no manager is built, even if packages are enabled.
        if (settings.disabled()) return null

        val packageManagers = enabledPackages().mapNotNull { it.getBladeComponentManager(settings) }

        val phpNamespaceManagers =
            settings.dynamicConfig.bladeComponentPhpNamespaces
                .filter { it.ignoreBladeComponentTagPrefix }
                .map { PhpNamespaceComponentManager(settings, it) }

        // Laravel 7 components join only when the framework version supports Blade components,
        // while PHP namespace managers are always appended last.
        val result = (if (settings.frameworkVersion().bladeComponents()) {
            packageManagers + settings.laravel7BladeComponents
        } else packageManagers) + phpNamespaceManagers

        // A single manager is returned unwrapped, and only two or more get combined.
        return when {
            result.isEmpty() -> null
            result.size == 1 -> result.first()
            else -> MultiBladeComponentManager(result, settings)
        }
    }
}
