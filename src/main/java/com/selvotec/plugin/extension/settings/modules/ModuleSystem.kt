/*
 * Serves as the base for the module layouts a Laravel project can use, and picks a concrete layout
 * from the module system name stored in the settings. Its main job is to work out where generated
 * classes go and which namespace they get. getFullGenerationNamespace first resolves a file path
 * through a directory provider, then tries a PSR-4 namespace for that path, then falls back to the
 * root path namespace or fixed database namespaces. Subclasses supply the module list and
 * module-name guessing, and may override the directory, translation and default-value hooks. Every
 * method reads the shared settings object at call time.
 */
package com.selvotec.plugin.extension.settings.modules

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.common.getNamespaceFromFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.composer.getPsr4Namespace
import com.selvotec.plugin.config.ConfigFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.directories.AppDirectoryProvider
import com.selvotec.plugin.extension.settings.directories.DirectoryProvider
import com.selvotec.plugin.extension.settings.directories.LaravelRootDirectoryProvider
import com.selvotec.plugin.extension.settings.modules.views.ProjectViews
import com.selvotec.plugin.extension.settings.modules.views.TypicalProjectViews
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.translation.fetching.JsonTranslationDirectory
import com.selvotec.plugin.translation.fetching.PhpTranslationDirectory
import com.selvotec.plugin.translation.fetching.TranslationDirectory

abstract class ModuleSystem(protected val settings: LaravelIdeaSettings) {
    /**
     * Starts as typical views built from the same settings, and is mutable so that another
     * ProjectViews can replace it.
     */
    var projectViews: ProjectViews = TypicalProjectViews(settings)

    companion object {
        const val AppModuleName = "Root App module"
        const val AppModuleSystemName = "app"
        const val DirectoryModuleSystemName = "directory"
        const val NwidartModulesSystemName = "nwidart/laravel-modules"
        const val ComposerDirectoryModuleSystemName = "composer-directory"

        // Holds default directories relative to the project root, keyed by generation id.
        // getDirectoryDefaultValue reads it last, so ids it handles earlier never reach this map.
        private val directoryDefaults = mapOf(
            "createDatabaseClassFactory" to "database/factories",
            "createDatabaseFactory" to "database/factories",
            "createDatabaseMigration" to "database/migrations",
            "createSeeder" to "database/seeds",
            "createFeatureTest" to "tests/Feature",
            "createUnitTest" to "tests/Unit",
            "createView" to "resources/views",
            "createDuskTest" to "tests/Browser",
            "createDuskPage" to "tests/Browser/Pages",
            "createDuskComponent" to "tests/Browser/Components",
        )

        // Any unknown or unmatched name falls back to the standard app system, just like the
        // explicit "app" name.
        fun getModuleSystem(settings: LaravelIdeaSettings): ModuleSystem = when (settings.state.moduleSystemName) {
            AppModuleSystemName -> StandardAppModuleSystem(settings)
            NwidartModulesSystemName -> NwidartModuleSystem(settings)
            DirectoryModuleSystemName -> DirectoryModuleSystem(settings)
            ComposerDirectoryModuleSystemName -> ComposerDirectoryModuleSystem(settings)
            else -> StandardAppModuleSystem(settings)
        }
    }

    fun getFullGenerationNamespace(
        generationSettings: CodeGenerationSettings,
        generationClassName: GenerationClassName
    ): Fqn {
        val path = getGenerationFilePath(generationSettings, generationClassName)
        // A PSR-4 mapping for the resolved file path takes priority. When one exists, its
        // normalized namespace is returned and the root-path rules below are skipped.
        val psr4 = settings.getPsr4Namespace(path)?.getNormalizedNamespace()
        if (psr4 != null) {
            return Fqn(psr4)
        }

        val rootPath = generationSettings.getPath(generationClassName.moduleName)
        // Joins the app namespace, the normalized root path namespace and the namespace part of
        // the class name, in that order.
        return if (rootPath.useNamespace(settings)) {
            Fqn(
                settings.appNamespaceFqn + rootPath.namespace.get(settings).getNormalizedNamespace() +
                    generationClassName.className.getNamespaceFromFqn()
            )
        } else if (settings.frameworkVersion().supportsClassFactories() &&
            generationSettings.id == "createDatabaseClassFactory") {
            // Reached only when the root path does not use a namespace, the framework version
            // supports class factories and the id is createDatabaseClassFactory.
            Fqn("\\Database\\Factories")
        } else if (settings.frameworkVersion().supportsClassFactories() &&
            generationSettings.id == "createSeeder") {
            Fqn("\\Database\\Seeders")
        } else {
            // Any other combination yields an empty Fqn rather than null.
            Fqn.EMPTY
        }
    }

    open fun getModuleNamespaces(module: LaravelModule): List<String> = listOf()

    private fun getGenerationFilePath(
        generationSettings: CodeGenerationSettings,
        generationClassName: GenerationClassName
    ): String {
        // The class name object chooses the directory provider, and the path comes from asking
        // that provider about the class name.
        val directoryProvider = generationClassName.getDirectoryProvider(settings, generationSettings)
        return directoryProvider.getFilePath(generationClassName.className)
    }

    open fun getDirectoryProvider(moduleName: String, generationSettings: CodeGenerationSettings): DirectoryProvider {
        // Roots that use a namespace are turned into a directory from that namespace. Other roots
        // use their configured directory under the Laravel root.
        return if (generationSettings.rootPath.useNamespace(settings)) {
            AppDirectoryProvider(
                settings,
                generationSettings.rootPath.getNamespaceAsDirectory(settings)
            )
        } else {
            LaravelRootDirectoryProvider(settings, generationSettings.rootPath.getDirectory(settings))
        }
    }

    open fun getDefaultTranslationDirectories(): List<TranslationDirectory> = listOf(
        PhpTranslationDirectory(
            settings.translation.defaultPath,
            settings.translation.defaultNamespace,
        ),
        JsonTranslationDirectory(settings.translation.defaultPath)
    )

    open fun getViewsDirectoryProvider(moduleName: String): DirectoryProvider {
        // Shadows the settings property with the createView generation settings, and throws if no
        // such entry exists.
        val settings = settings.getCodeGenerationSettings("createView")
            ?: throw NoSuchElementException("Views meta information")
        return getDirectoryProvider(moduleName, settings)
    }

    abstract val modules: List<LaravelModule>

    open fun showModulesOption(): Boolean = true

    fun getModuleNamesForGeneration(generationSettings: CodeGenerationSettings): List<String> {
        // When the generation does not use modules, only the root app module is offered, whatever
        // modules exist.
        if (generationSettings.inModules.get(settings).not()) return listOf(AppModuleName)

        val list = if (showRootModule()) listOf(AppModuleName) else listOf()
        // The root module comes first if the subclass shows it, followed by all module names
        // sorted alphabetically. Duplicate names are kept.
        return list + modules.map { it.name }.sorted()
    }

    /**
     * Try to guess the module name by the path of the file.
     *
     * @param file The virtual file for which we want to find the module name.
     * @return The guessed module name.
     */
    abstract fun guessModuleName(file: VirtualFile): String

    open fun getAdditionalConfigFiles(): List<ConfigFile> = listOf()

    protected open fun showRootModule(): Boolean = true

    open fun getInModulesDefaultValue(generationId: String): Boolean = false

    open fun getDirectoryDefaultValue(generationId: String): String {
        // With the newer seeders directory, an existing database/seeds folder still wins over
        // database/seeders. For example, a project that has database/seeds gets "database/seeds".
        if (generationId == "createSeeder" && settings.frameworkVersion().newSeedersDirectory()) {
            return if (settings.getProjectFile("database/seeds") != null) "database/seeds" else "database/seeders"
        }
        if (generationId == "createView") {
            return settings.views.defaultViewsPath
        }
        if (generationId == "createConfigFile") {
            return settings.state.configDirectory
        }

        // An id found neither in the checks above nor in the map gets an empty string.
        return directoryDefaults.getOrDefault(generationId, "")
    }
}
