/*
 * Treats the whole project as one root module. It lists no modules, hides the modules option and
 * offers only the app namespace.
 */
package com.selvotec.plugin.extension.settings.modules

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class StandardAppModuleSystem(settings: LaravelIdeaSettings) : ModuleSystem(settings) {
    override fun guessModuleName(file: VirtualFile): String {
        return "Root App module"
    }

    override val modules: List<LaravelModule> get() {
        return listOf()
    }

    override fun showModulesOption() = false

    override fun getModuleNamespaces(module: LaravelModule): List<String> {
        return listOf(settings.appNamespaceFqn.value)
    }
}
