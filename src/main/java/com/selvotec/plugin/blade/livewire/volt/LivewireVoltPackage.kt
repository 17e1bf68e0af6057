/*
 * Connects the livewire/volt Blade package to the plugin. It registers a "volt" if-directive,
 * supplies the package's Blade directives, builds a component manager when Livewire settings
 * exist, and offers $this completions and component code generation. The $this completions come
 * from running one VoltComponentInfoVisitor over every PHP file embedded in the Blade file.
 * Component roots come from scanning each subclass of the framework service provider for
 * Volt::mount calls, with each class's result cached. When no roots are found, it falls back to
 * the livewire and pages folders under the default views path.
 */
package com.selvotec.plugin.blade.livewire.volt

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.components.Service
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.util.CachedValueProvider
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.blade.BaseBladePackageSupport
import com.selvotec.plugin.blade.bladeX.getBladeFileForInjectedElement
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.blade.directives.HasBladeDirectives
import com.selvotec.plugin.blade.getAllPhpFiles
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.blade.variables.BladeThisMembersProvider
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getStringValues
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig
import com.selvotec.plugin.packages.models.PackageDescription
import com.lorlalin.plugin_pack.strings.clearFileName

// Roots declared via Volt::mount(...) in a service provider, cached per class
private val rootsCache = PsiElementCache<List<String>>("selvotec.livewire_volt.roots")

@Service(Service.Level.PROJECT)
class LivewireVoltPackage : BaseBladePackageSupport(),
    BladeThisMembersProvider,
    HasBladeDirectives {
    override val name: String get() {
        return "livewire/volt"
    }

    override val description: PackageDescription get() {
        return PackageDescription(
            url = "https://livewire.laravel.com/docs/volt",
            text = "Volt is an elegantly crafted functional API for Livewire that supports single-file components.",
            supportString = "<b>Laravel Idea</b> provides some completions specific for this package."
        )
    }

    override val codeGenerations: List<LivewireVoltComponentCodeGenerationSettings> get() {
        return listOf(LivewireVoltComponentCodeGenerationSettings())
    }

    override fun updateDynamicConfig(
        settings: LaravelIdeaSettings,
        dynamicConfig: LaravelIdeaDynamicConfig
    ) {
        dynamicConfig.bladeIfDirectives.add("volt")
    }

    // Resolves the Blade file that hosts the element, so injected fragments also work, and returns
    // the shared EMPTY visitor when there is none. Otherwise a single visitor is passed over all
    // embedded PHP files, so what it collects from each file adds up in one result; deep is handed
    // to the visitor unchanged.
    fun getComponentInfo(element: PsiElement, deep: Boolean = true): VoltComponentInfoVisitor {
        val bladeFile = getBladeFileForInjectedElement(element) ?: return VoltComponentInfoVisitor.EMPTY
        val visitor = VoltComponentInfoVisitor(deep)

        bladeFile
            .getAllPhpFiles()
            .forEach {
                it.acceptChildren(visitor)
            }

        return visitor
    }

    override fun getThisFields(
        settings: LaravelIdeaSettings,
        bladeFile: PsiFile
    ): Collection<LookupElement> {
        return getComponentInfo(bladeFile).thisMemberCompletions
    }

    override fun goToThisFieldDeclaration(
        settings: LaravelIdeaSettings,
        bladeFile: PsiFile,
        fieldName: String
    ): List<PsiElement> {
        return emptyList()
    }

    override val directives: List<Pair<String, BladeInjectionInfo?>> get() {
        return LivewireVoltBladeDirectivesSync().directives
    }

    override fun getBladeComponentManager(settings: LaravelIdeaSettings): BladeComponentManager? {
        return LivewireSettings
            .getInstance(settings.project)
            ?.let { LivewireVoltComponentManager(settings, this, it) }
    }

    // Recomputed on every access, though each service provider's scan is cached. Putting the lists
    // into a set removes duplicates: two providers that both mount ['resources/views/livewire']
    // yield one root.
    val roots: Set<String> get() {
        val files = PhpIndex.getInstance(project)
            .getAllSubPhpClasses(FrameworkClasses.serviceProvider)
            .flatMap {
                // Checked once per provider class, so a long scan over many providers can be
                // cancelled between classes.
                checkProcessCancelled()
                rootsCache.getCachedValue(it) {
                    val visitor = VoltRootsVisitor()
                    it.acceptChildren(visitor)
                    // The cached roots depend on the provider class itself plus whatever
                    // getStringValues recorded while resolving the array, so editing either one
                    // invalidates the entry.
                    CachedValueProvider.Result.create(visitor.collectedRoots, visitor.dependencies + it)
                }
            }
            .toSet()

        // The fallback never comes from cache; it is built from the current views setting, cleaned
        // by clearFileName, with "/livewire" and "/pages" appended.
        return files.ifEmpty {
            val dir = LaravelIdeaSettings.getInstance(project).views.defaultViewsPath.clearFileName()
            setOf("$dir/livewire", "$dir/pages")
        }
    }

    // Walks the whole tree of a provider class, but does not descend into a matching Volt::mount
    // call once it has read that call's arguments.
    internal class VoltRootsVisitor : PsiRecursiveElementWalkingVisitor() {
        val collectedRoots = mutableListOf<String>()
        val dependencies = mutableSetOf<Any>()

        override fun visitElement(element: PsiElement) {
            // Matches only when the receiver is a ClassReference whose fqn is exactly
            // \Livewire\Volt\Volt; a mount call on a variable or any other class is walked like
            // ordinary code.
            if (element is MethodReference && element.name == "mount") {
                val reference = element.classReference as? ClassReference
                if (reference?.fqn == "\\Livewire\\Volt\\Volt") {
                    // A bare Volt::mount() adds nothing and its children are not visited.
                    if (element.parameters.isEmpty()) {
                        return
                    }

                    val argument = element.parameters[0]
                    // Only an array literal as the first argument is read, so Volt::mount(['a',
                    // 'b']) adds "a" and "b", while Volt::mount($paths) adds nothing.
                    val values = if (argument is ArrayCreationExpression) {
                        argument.getStringValues(dependencies).map { it.value }
                    } else {
                        emptyList()
                    }

                    collectedRoots += values
                    return
                }
            }

            super.visitElement(element)
        }
    }
}
