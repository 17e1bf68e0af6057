/*
 * Collects the choices for a new Laravel project: the core Composer package with its install
 * arguments, extra Composer packages and Artisan commands. It holds the shared
 * LaravelProjectPackages. configurePackages hands this settings object to configure on each
 * enabled package, so the lists should be read only after that call.
 */
package com.selvotec.plugin.wizard

import com.jetbrains.php.composer.execution.ComposerExecution
import com.selvotec.plugin.wizard.packages.InstallablePackage

class LaravelProjectGeneratorSettings(private val packages: LaravelProjectPackages) {

    var composerExecution: ComposerExecution? = null
    var initGit: Boolean = true

    private val composerPackages: MutableList<String> = mutableListOf()
    private val artisanCommands: MutableList<String> = mutableListOf()
    private var needMigrations: Boolean = false
    var usedStarterKit: String = ""

    /**
     * A starter kit changes the core package. For example, "react" gives
     * laravel/react-starter-kit, while "volt" maps to a dev branch of the livewire kit.
     */
    fun getCorePackageName(): String = if (usedStarterKit != "") {
        if (usedStarterKit == "volt") "laravel/livewire-starter-kit:dev-components"
        else "laravel/$usedStarterKit-starter-kit"
    } else "laravel/laravel"

    fun getCorePackageArguments(): String {
        // Starter kits are installed at dev stability, and the plain skeleton at stable.
        val stabilityInstallOption = if (usedStarterKit != "") "--stability=dev" else "--stability=stable"
        return "--remove-vcs --prefer-dist --ansi --no-interaction --ignore-platform-reqs $stabilityInstallOption"
    }

    fun addArtisanCommand(command: String) {
        artisanCommands.add("--no-interaction $command");
    }

    fun addComposerPackage(packageName: String) {
        composerPackages.add(packageName)
    }

    fun requireMigrations(){
        needMigrations = true;
    }

    fun listComposerPackages(): List<String> {
        // Names added more than once collapse to one entry here, kept in first-seen order.
        return composerPackages.distinct()
    }

    fun listArtisanCommands(): List<String> {
        return artisanCommands
    }

    fun configurePackages() {
        for (element in packages.getEnabledPackages()) {
            element.configure(this)
        }
    }
}
