/*
 * Treats each subdirectory of a configured modules root as a module, which may be described by its
 * own module.json. The module list is rebuilt from that folder on every access. Generation paths,
 * translation directories, config files, module guessing and namespaces all derive from that list.
 * Anything the module logic does not cover falls back to the base ModuleSystem.
 */
package com.selvotec.plugin.extension.settings.modules

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findFile
import com.intellij.openapi.vfs.isFile
import com.selvotec.plugin.common.composer.getAllPsrRoots
import com.selvotec.plugin.common.composer.getRootPropertyValues
import com.selvotec.plugin.config.ConfigFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.directories.DirectoryProvider
import com.selvotec.plugin.extension.settings.directories.LaravelRootDirectoryProvider
import com.selvotec.plugin.extension.settings.modules.views.NwidartProjectViews
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.packages.LaravelModulesSettings
import com.selvotec.plugin.packages.getPackageIfEnabled
import com.selvotec.plugin.translation.fetching.JsonTranslationDirectory
import com.selvotec.plugin.translation.fetching.PhpTranslationDirectory
import com.selvotec.plugin.translation.fetching.TranslationDirectory
import com.lorlalin.plugin_pack.nullize
import com.lorlalin.plugin_pack.strings.clearFileName

class NwidartModuleSystem(settings: LaravelIdeaSettings) : ModuleSystem(settings) {
    init {
        projectViews = NwidartProjectViews(settings, this)
    }

    /**
     * Read once at construction, so this instance does not see a later change to the setting.
     */
    private val modulesRoot = settings.state.nwidartModuleSystemRoot.clearFileName()

    override fun getDirectoryProvider(
        moduleName: String,
        generationSettings: CodeGenerationSettings
    ): DirectoryProvider {

        // Module paths apply only when generation targets modules and a real module is chosen;
        // "Root App module" is also what guessModuleName returns for files outside any module, so
        // it goes to the base provider.
        if (generationSettings.inModules.get(settings) && moduleName != "Root App module") {
            val modulesPackage = settings.getPackageIfEnabled(LaravelModulesSettings::class.java)
            // A package version of 1100 or above puts generated code under "app/"; a missing or
            // disabled package counts as version 0, so no prefix is added.
            val appFolder = if ((modulesPackage?.version ?: 0) >= 1100) "app/" else ""

            val module = modules.find { it.name == moduleName }
            // When no module matches, the requested name is used as the folder, so an unknown name
            // still yields a path under the modules root.
            var folderName = module?.directory?.name ?: moduleName
            folderName = folderName.clearFileName()
            // An explicit directory setting wins; only when it is empty is the namespace-derived
            // path used, with the app prefix. Example: root "Modules", folder "Blog", version 1100
            // and namespace directory X give "Modules/Blog/app/X".
            val moduleSubFolder = generationSettings.inModulePath.getDirectory(settings).nullize()
                ?: "$appFolder${generationSettings.inModulePath.getNamespaceAsDirectory(settings)}"

            return LaravelRootDirectoryProvider(settings, "$modulesRoot/$folderName/$moduleSubFolder")
        }

        return super.getDirectoryProvider(moduleName, generationSettings)
    }

    override fun getDefaultTranslationDirectories(): List<TranslationDirectory> {
        val directories = super.getDefaultTranslationDirectories()

        val moduleTranslationDirectories = modules.flatMap {
            // Modules whose project path cannot be resolved add no directories.
            val modulePath = it.getProjectPath(settings) ?: return@flatMap emptyList()

            // PHP files keyed by the module alias and JSON files are both read from the same
            // Resources/lang folder.
            listOf(
                PhpTranslationDirectory("${modulePath}/Resources/lang", it.alias),
                JsonTranslationDirectory("${modulePath}/Resources/lang")
            )
        }

        return directories + moduleTranslationDirectories
    }

    override fun guessModuleName(file: VirtualFile): String {
        // Files with no in-project path belong to the root module.
        val inAppPath = settings.getInProjectPath(file)?.clearFileName()
            ?: return "Root App module"

        if (!inAppPath.startsWith(modulesRoot)) {
            return "Root App module"
        }

        // The first non-empty segment below the modules root is the module's directory
        val relativePath = inAppPath.removePrefix(modulesRoot)
        // If the file is the modules root itself, no segment remains and the root module name is
        // returned.
        val directory = relativePath.split('/').firstOrNull { it.isNotEmpty() }
            ?: "Root App module"

        // Maps the folder back to the name from module.json; a folder with no matching module is
        // returned by its own name.
        return modules.find { it.directory.name == directory }?.name ?: directory
    }

    /**
     * Scans the file system on each access without caching. Hidden folders are skipped, and a
     * missing modules root gives an empty list.
     */
    override val modules: List<LaravelModule> get() {
        val modulesFolder = settings.getProjectFile(modulesRoot)
            ?: return emptyList()

        return modulesFolder.children.filter { it.isDirectory && !it.name.startsWith('.') }
            .map {
                // Each missing key falls back on its own. Example: folder "Blog" with no
                // module.json gives name "Blog" and alias "blog".
                val moduleConfig = it.findChild("module.json")?.getRootPropertyValues(setOf("name", "alias"))

                if (moduleConfig != null) {
                    val name = moduleConfig["name"] ?: it.name
                    val alias = moduleConfig["alias"] ?: it.name.lowercase()

                    LaravelModule(name, alias, it)
                } else {
                    LaravelModule(it.name, it.name.lowercase(), it)
                }
            }
    }

    override fun getInModulesDefaultValue(generationId: String): Boolean {
        // Every generation goes into modules by default except config file creation.
        return generationId != "createConfigFile"
    }

    override fun getDirectoryDefaultValue(generationId: String): String {
        // Ids absent from directoryDefaults keep the base class default.
        return directoryDefaults.getOrDefault(generationId, super.getDirectoryDefaultValue(generationId))
    }

    override fun getAdditionalConfigFiles(): List<ConfigFile> {
        return modules.flatMap { module ->
            val configPath = module.directory.findChild("Config") ?: module.directory.findChild("config")

            if (configPath == null || !configPath.isDirectory) {
                return@flatMap emptyList()
            }

            configPath.children.filter { it.isFile && it.name.endsWith(".php") }
                .mapNotNull {
                    // Example: with alias "blog", config.php registers as "blog" and mail.php as
                    // "blog.mail"; files with no project path are dropped.
                    val name = if (it.name == "config.php") {
                        module.alias
                    } else {
                        "${module.alias}.${it.name.removeSuffix(".php")}"
                    }
                    ConfigFile(name, settings.getInProjectPath(it) ?: return@mapNotNull null)
                }
        }
    }

    override fun getModuleNamespaces(module: LaravelModule): List<String> {
        val composerFile = module.directory.findFile("composer.json") ?: return emptyList()

        // Uses the PSR root values from the module's composer.json; a module without that file has
        // no namespaces.
        return getAllPsrRoots(composerFile).values.toList()
    }

    companion object {
        /**
         * Module-relative target folders for generation ids in this module layout.
         */
        private val directoryDefaults = mapOf(
            "createDatabaseFactory" to "Database/Factories",
            "createDatabaseMigration" to "Database/Migrations",
            "createSeeder" to "Database/Seeders",
            "createFeatureTest" to "Tests/Feature",
            "createUnitTest" to "Tests/Unit",
            "createView" to "Resources/views",

            "createDuskTest" to "Tests/Browser",
            "createDuskPage" to "Tests/Browser/Pages",
            "createDuskComponent" to "Tests/Browser/Components",
        )
    }
}
