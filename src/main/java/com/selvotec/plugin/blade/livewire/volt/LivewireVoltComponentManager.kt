/*
 * Maps Volt components to Blade views under the Volt package's root directories. Component names
 * come from the views under each resolvable root. Sources are found by turning dots into slashes,
 * and tag names reverse that mapping and add the Livewire prefix. Parameter names and types come
 * from the component info the package extracts from a Blade file.
 */
package com.selvotec.plugin.blade.livewire.volt

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.livewire.BaseLivewireComponentManager
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewInfo

class LivewireVoltComponentManager(
    settings: LaravelIdeaSettings,
    private val voltPackage: LivewireVoltPackage,
    livewireSettings: LivewireSettings,
) : BaseLivewireComponentManager(settings, livewireSettings) {

    override fun getComponents(): List<String> {
        return voltPackage.roots
            .mapNotNull { settings.getProjectFile(it) }
            .flatMap {
                // Roots that don't resolve to a project file are skipped. Results from all roots
                // are concatenated without removing duplicates.
                ProjectViewInfo.bladeInfo.getAllDirectoryViews("", it)
            }.map { it.name }
    }

    override fun getComponentSources(name: String): List<PsiElement> {
        val file =
            voltPackage.roots.firstNotNullOfOrNull {
                // Roots are tried in order, and the first existing file wins. For example,
                // "admin.users" looks for "<root>/admin/users.blade.php".
                settings.getProjectPsiFile("$it/${name.replace('.', '/')}.blade.php")
            }
        return if (file == null) {
            emptyList()
        } else {
            listOf(file)
        }
    }

    override fun getTagNamesForViewFile(viewPath: String, viewName: String?): List<String> {
        // The trailing slash stops a root from matching a sibling directory whose name merely
        // starts with it.
        val root = voltPackage.roots.find { viewPath.startsWith("$it/") }
        return if (root != null) {
            // For example, with root "r", "r/a/b.blade.php" becomes the prefix followed by "a.b".
            listOf(livewireSettings.componentPrefix + viewPath.removePrefix("$root/").removeSuffix(".blade.php").replace('/', '.'))
        } else {
            emptyList()
        }
    }

    override fun getComponentParameters(name: String): BladeComponentParameters? {
        return null
    }

    override fun getViewParameterCompletions(
        bladeFile: PsiFile,
        viewName: String,
    ): Collection<String> {
        return voltPackage.getComponentInfo(bladeFile).viewParameters
    }

    override fun getViewParameterType(
        bladeFile: PsiFile,
        parameterName: String,
    ): PhpType? {
        val componentInfo = voltPackage.getComponentInfo(bladeFile, false)
        return when (parameterName) {
            "this" -> {
                // "this" gets the combined type of every type collected for it, while any other
                // name is looked up on its own.
                PhpType.PhpTypeBuilder()
                    .also { builder ->
                        componentInfo
                            .allThisVariableTypes
                            .forEach {
                                builder.add(it)
                            }
                    }.build()
            }
            else -> componentInfo.getElementType(parameterName)
        }
    }
}
