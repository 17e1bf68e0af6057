/*
 * Treats each subdirectory of a configured root as a module of the main application. Module
 * namespaces come from the project's PSR-4 mapping, not from a per-module composer.json. Module
 * lookup from a path and the "Root App module" fallback work the same way as in the composer-based
 * system. Here, though, some generations stay out of modules by default.
 */
package com.selvotec.plugin.extension.settings.modules

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.common.composer.getPsr4Namespace
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.directories.DirectoryProvider
import com.selvotec.plugin.extension.settings.directories.LaravelRootDirectoryProvider
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.lorlalin.plugin_pack.strings.clearFileName

class DirectoryModuleSystem(settings: LaravelIdeaSettings) : ModuleSystem(settings) {
    private val modulesRoot = clearFileName(settings.state.directoryModuleSystemRoot)

    /**
     * Generation ids whose "in modules" setting defaults to false; getInModulesDefaultValue
     * returns true for all other ids.
     */
    private val noModulesByDefault = setOf(
        "createConfigFile",
        "createDatabaseFactory",
        "createDatabaseClassFactory",
        "createDatabaseMigration",
        "createSeeder",
        "createUnitTest",
        "createFeatureTest",
        "createDuskTest",
        "createDuskPage",
        "createDuskComponent",
        "createView",
    )

    override fun getDirectoryProvider(moduleName: String, generationSettings: CodeGenerationSettings): DirectoryProvider {
        return if (generationSettings.inModules.get(settings) && moduleName != "Root App module") {
            // Unlike the composer variant, there is no sources segment, so Blog and Models give
            // modules/Blog/Models under the root.
            LaravelRootDirectoryProvider(settings, "$modulesRoot/${clearFileName(moduleName)}/${generationSettings.inModulePath.getDirectoryOrNamespace(settings)}")
        } else {
            super.getDirectoryProvider(moduleName, generationSettings)
        }
    }

    /**
     * modules/Blog/Models/Post.php resolves to Blog; anything not under the root resolves to "Root
     * App module".
     */
    override fun guessModuleName(file: VirtualFile): String {
        return (settings.getInProjectPath(file)?.let(::clearFileName))
            ?.takeIf { it.startsWith(modulesRoot) }
            ?.removePrefix(modulesRoot)
            ?.split("/")
            ?.firstOrNull { it.isNotEmpty() }
            ?: "Root App module"
    }

    override fun getInModulesDefaultValue(generationId: String) = generationId !in noModulesByDefault

    override fun showRootModule() = settings.state.directoryModuleAlwaysAllowAppModule

    /**
     * Read again on each access from the root's direct subdirectories, and empty when the root is
     * not found.
     */
    override val modules: List<LaravelModule> get() {
        return settings.getProjectFile(modulesRoot)?.children
            ?.filter { it.isDirectory }
            ?.map { LaravelModule(it.name, it.name, it) }
            ?: emptyList()
    }

    /**
     * Gives at most one namespace: the PSR-4 namespace of the module's in-project path. The list
     * is empty when the directory is outside the project or has no mapping.
     */
    override fun getModuleNamespaces(module: LaravelModule): List<String> {
        return module.getProjectPath(settings)
            ?.let { settings.getPsr4Namespace(it, true) }
            ?.let(::listOf)
            ?: emptyList()
    }
}
