package com.selvotec.plugin

import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.util.Processor
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpNamespace
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import host.HostApplication
import host.HostProject

/** A project with no modules and no PHP classes, set up the way the host hands them out; test fixture only. */
object EmptyLaravelProject {
    class NoModules : ModuleManager() {
        override fun getModules(): Array<Module> = emptyArray()
    }

    class NoPhpClasses : PhpIndex() {
        override fun getClassesByFQN(fqn: String?): Collection<PhpClass> = emptyList()
        override fun getAnyByFQN(fqn: String?): Collection<PhpClass> = emptyList()
        override fun getClassesByName(name: String?): Collection<PhpClass> = emptyList()
        override fun getInterfacesByName(name: String?): Collection<PhpClass> = emptyList()
        override fun getTraitsByName(name: String?): Collection<PhpClass> = emptyList()
        override fun getTraitUsages(trait: PhpClass?): Collection<PhpClass> = emptyList()
        override fun getTraitUsagesByFQN(traitFqn: String?): Collection<String> = emptyList()
        override fun getFunctionsByFQN(fqn: String?): Collection<Function> = emptyList()
        override fun getNamespacesByName(name: String?): Collection<PhpNamespace> = emptyList()
        override fun getAllChildNamespacesFqns(parentNamespaceFqn: String?): Collection<String> = emptyList()
        override fun getAllClassFqns(prefixMatcher: PrefixMatcher?): Collection<String> = emptyList()
        override fun processAllSubclasses(fqn: String?, processor: Processor<in PhpClass>?) = true
        override fun processNestedTraitUsages(trait: PhpClass?, visited: MutableSet<String>?, processor: Processor<in PhpClass>?) = true
        override fun completeType(project: Project?, type: PhpType?, visited: MutableSet<String>?): PhpType? = type
    }

    /** Settings of a fresh project; with [laravelVersion], the version is chosen by hand as in the settings page. */
    fun settings(laravelVersion: Int? = null): LaravelIdeaSettings {
        HostApplication.setUp()
        val project = HostProject("app", System.getProperty("java.io.tmpdir"))
        project.registerService(ModuleManager::class.java.name, NoModules::class.java.name)
        project.registerService(PhpIndex::class.java.name, NoPhpClasses::class.java.name)
        val settings = LaravelIdeaSettings.getInstance(project)
        settings.codeGeneration.newModelUseProjectSettings = true
        if (laravelVersion != null) {
            settings.state.enabledCheckType = "manual"
            settings.state.manualFrameworkVersion = laravelVersion
            settings.stopInstalling() // recalculates the cached version from the state
        }
        return settings
    }
}
