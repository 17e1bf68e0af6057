/*
 * Treats each subdirectory of a configured root as a module that carries its own composer.json. It
 * builds the generation paths for a module, works out a file's module from its path, and reads
 * namespaces from the module's PSR roots. Files that resolve to no module fall back to the literal
 * "Root App module", which getDirectoryProvider checks to use the parent's provider.
 */
package com.selvotec.plugin.extension.settings.modules

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.common.composer.getAllPsrRoots
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.directories.DirectoryProvider
import com.selvotec.plugin.extension.settings.directories.LaravelRootDirectoryProvider
import com.selvotec.plugin.extension.settings.modules.views.ComposerDirectoryNamespaceProjectViews
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.lorlalin.plugin_pack.strings.clearFileName

class ComposerDirectoryModuleSystem(settings: LaravelIdeaSettings) : ModuleSystem(settings) {
    init {
        projectViews = ComposerDirectoryNamespaceProjectViews(settings, this)
    }

    /**
     * Root path from the settings state, cleaned with clearFileName and compared as a string
     * prefix in guessModuleName.
     */
    private val modulesRoot = clearFileName(settings.state.composerDirectoryModuleSystemRoot)

    /**
     * Uses a module path only when the generation is set to go in modules and the module is not
     * the root app module.
     */
    override fun getDirectoryProvider(moduleName: String, generationSettings: CodeGenerationSettings): DirectoryProvider {
        // With root modules, module Blog, sources path src and directory Models, this gives
        // modules/Blog/src/Models. The sources segment is added only when the in-module path uses
        // a namespace and the sources path is non-empty.
        return if (generationSettings.inModules.get(settings) && moduleName != "Root App module") {
            LaravelRootDirectoryProvider(
                settings,
                "$modulesRoot/${clearFileName(moduleName)}" +
                        (if (generationSettings.inModulePath.useNamespace(settings) && settings.state.composerDirectorySourcesPath.isNotEmpty()) "/${settings.state.composerDirectorySourcesPath}" else "") +
                        "/${generationSettings.inModulePath.getDirectoryOrNamespace(settings)}"
            )
        } else {
            super.getDirectoryProvider(moduleName, generationSettings)
        }
    }

    /**
     * With root modules, a file at modules/Blog/Models/Post.php loses the prefix to
     * /Blog/Models/Post.php, and its first non-empty segment Blog is the module. A file outside
     * the project or outside the root gives "Root App module".
     */
    override fun guessModuleName(file: VirtualFile): String {
        return (settings.getInProjectPath(file)?.let(::clearFileName))
            ?.takeIf { it.startsWith(modulesRoot) }
            ?.removePrefix(modulesRoot)
            ?.split("/")
            ?.firstOrNull { it.isNotEmpty() }
            ?: "Root App module"
    }

    /**
     * In this system every generation goes into modules by default.
     */
    override fun getInModulesDefaultValue(generationId: String) = true

    override fun showRootModule() = settings.state.composerDirectoryModuleAlwaysAllowAppModule

    /**
     * Recomputed on each read: each direct subdirectory of the root becomes a module, using the
     * directory name as both name and alias. If the root is missing, the list is empty.
     */
    override val modules: List<LaravelModule> get() {
        return settings.getProjectFile(modulesRoot)?.children
            ?.filter { it.isDirectory }
            ?.map { LaravelModule(it.name, it.name, it) }
            ?: emptyList()
    }

    /**
     * Takes the values of the PSR root map from the module's own composer.json, or an empty list
     * if there is no such file.
     */
    override fun getModuleNamespaces(module: LaravelModule): List<String> {
        return module.directory.findChild("composer.json")
            ?.let(::getAllPsrRoots)
            ?.values
            ?.toList()
            ?: emptyList()
    }
}
