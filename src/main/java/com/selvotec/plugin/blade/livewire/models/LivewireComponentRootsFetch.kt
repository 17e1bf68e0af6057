/*
 * Builds the list of Livewire component roots for a project from three sources. The first is
 * built-in roots taken from the livewire config and the Livewire version. The second is roots
 * registered by calls in service-provider code, found by walking every service-provider subclass
 * with one instance of this visitor, which appends to its own list. The third is extra roots from
 * dynamic config; these come first in the result and drop any other root with the same normalized
 * class namespace or the same view path. As a side effect, a configured class namespace under the
 * app namespace may also update the code-generation namespace for new components.
 */
package com.selvotec.plugin.blade.livewire.models

import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.PsiWhiteSpace
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.blade.components.getBladeTagNameFromClass
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.getNamespaceFromFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.getNormalizedNamespaceWithoutFirstSlash
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getStringKeyValues
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.getStringValues
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.nullize

class LivewireComponentRootsFetch(private val settings: LaravelIdeaSettings) :
    PsiRecursiveElementWalkingVisitor() {
    /**
     * Filled while the visitor walks all service-provider classes, then read once by getRoots.
     */
    private val roots: MutableList<LivewireComponentRoot> = ArrayList()

    override fun visitElement(element: PsiElement) {
        // Other elements are walked into as usual, but a matched Livewire call returns without
        // visiting its children, so calls nested in its arguments are not seen.
        if (element !is MethodReference) {
            super.visitElement(element)
            return
        }

        when (element.name) {
            "component" -> {
                // The receiver is not a Livewire type, so the call is treated like any other
                // element and its children are walked.
                if (!checkMethod(element)) return super.visitElement(element)

                val parameters = element.parameters
                // Only the first two positional arguments are read, and both must resolve to
                // strings, or no root is added.
                if (parameters.size < 2) return
                val nameValue = parameters[0].getStringValue() ?: return
                val classNameValue = parameters[1].getStringValue() ?: return

                roots.add(LivewireSingleClassRoot(settings, nameValue.value, classNameValue.value))
                return
            }

            "addComponent" -> {
                if (!checkMethod(element)) return super.visitElement(element)
                // Named PHP arguments are matched by name; unnamed ones take the name at their
                // index in this list.
                val parameters = getParameterValues(element, listOf("name", "viewPath", "class"))
                var name = parameters["name"]
                if (name == null) {
                    // Without an explicit name, the tag name is derived from the class; if neither
                    // argument is given, nothing is added.
                    name = parameters["class"]?.let { getBladeTagNameFromClass(it) }
                    if (name == null) {
                        return
                    }
                }

                // When both class and viewPath are given, only the class root is added.
                val classValue = parameters["class"]
                if (classValue != null) {
                    roots.add(LivewireSingleClassRoot(settings, name, classValue.getNormalizedNamespace()))
                } else {
                    val viewPathValue = parameters["viewPath"]
                    if (viewPathValue != null) {
                        roots.add(LivewireSingleViewRoot(settings, name, viewPathValue))
                    }
                }
                return
            }

            "addNamespace" -> {
                if (!checkMethod(element)) return super.visitElement(element)
                val parameters =
                    getParameterValues(element, listOf("namespace", "viewPath", "classNamespace"))
                val namespace = parameters["namespace"] ?: return

                processLocations(namespace, parameters)
                return
            }

            "addLocation" -> {
                if (!checkMethod(element)) return super.visitElement(element)
                val parameters = getParameterValues(element, listOf("viewPath", "classNamespace"))
                // An empty namespace is passed because addLocation carries no prefix of its own.
                processLocations("", parameters)
                return
            }
        }

        super.visitElement(element)
    }

    /**
     * Returns true only if some resolved type of the receiver is one of the four listed class
     * names; a missing receiver gives false.
     */
    private fun checkMethod(method: MethodReference): Boolean {
        return method.classReference?.type?.types?.any {
            when (it) {
                "\\Livewire",
                "\\Livewire\\Livewire",
                "\\Livewire\\LivewireManager",
                "\\Livewire\\Finder\\Finder" -> true

                else -> false
            }
        } == true
    }

    // Whitespace and comments are skipped
    override fun visitWhiteSpace(space: PsiWhiteSpace) {}

    override fun visitComment(comment: PsiComment) {}

    /**
     * One call can add both a view-path root and a class-namespace root under the same namespace.
     */
    private fun processLocations(namespace: String, parameters: Map<String, String>) {
        val viewPathValue = parameters["viewPath"]
        if (viewPathValue != null) {
            val path = viewPathValue.nullize()
            if (path != null) {
                // The path is added only when nullize returns a non-null value.
                roots.add(LivewireViewPathRoot(settings, namespace, path))
            }
        }

        val classNamespaceValue = parameters["classNamespace"]
        // The class namespace is kept only when getNamespaceFromFqn of it is non-empty.
        if (classNamespaceValue != null && classNamespaceValue.getNamespaceFromFqn().isNotEmpty()) {
            roots.add(
                LivewireClassNamespaceRoot(
                    settings,
                    namespace,
                    classNamespaceValue.getNormalizedNamespace()
                )
            )
        }
    }

    private fun getParameterValues(
        reference: ParameterListOwner,
        parameterNames: List<String>
    ): Map<String, String> {
        // Non-string arguments become null and are dropped, but indexes still count them. For
        // example, in addNamespace('admin', classNamespace: 'App\Admin'), index 0 maps to
        // namespace and the named argument maps to classNamespace. If a key repeats, toMap keeps
        // the last value.
        return reference.parameters.mapIndexed { i, parameter ->
            val value = parameter.getStringValue()?.value
            if (value != null) {
                val parameterName = ParameterListImpl.getNameIdentifier(parameter)?.text
                if (parameterName != null) {
                    parameterName to value
                } else {
                    parameterNames.getOrNull(i)?.let { it to value }
                }
            } else {
                null
            }
        }.filterNotNull().toMap()
    }

    companion object {
        fun getRoots(settings: LaravelIdeaSettings, livewireSettings: LivewireSettings): LivewireComponentRoots {
            // A configured class_namespace takes priority over the version default and may also
            // update code generation.
            val namespaceFromConfig = settings.config.getConfigValue("livewire.class_namespace")?.value
                ?.getNormalizedNamespace()
            if (namespaceFromConfig != null) {
                updateCodeGenerationNamespace(settings, namespaceFromConfig)
            }
            // Falls back to the app namespace joined with the version's default Livewire
            // namespace.
            val defaultClassNamespace = namespaceFromConfig
                ?: (settings.appNamespaceFqn + "\\" + livewireSettings.livewireVersion.rootLivewireDefaultNamespace())

            val builtinRoots: MutableList<LivewireComponentRoot> =
                mutableListOf(LivewireClassNamespaceRoot(settings, "", defaultClassNamespace))

            // Only versions with the v4 structure add view locations and prefixed namespaces from
            // config.
            if (livewireSettings.livewireVersion.hasV4Structure()) {
                builtinRoots.addAll(getLocations(settings))
                builtinRoots.addAll(getNamespaces(settings))
            }

            val v = LivewireComponentRootsFetch(settings)
            // One visitor collects roots from every service-provider subclass into a single list.
            settings.phpIndex.getAllSubPhpClasses(FrameworkClasses.serviceProvider)
                .forEach { phpClass -> phpClass.acceptChildren(v) }

            // Each extra root yields up to two roots, one for its class namespace and one for its
            // view path, both using its tagPrefix.
            val ideJsonExtraRoots = settings.dynamicConfig.livewireExtraRoots.flatMap { root ->
                listOfNotNull(
                    root.classNamespace?.let {
                        LivewireClassNamespaceRoot(
                            settings,
                            root.tagPrefix,
                            it
                        )
                    },
                    root.viewPath?.let { LivewireViewPathRoot(settings, root.tagPrefix, it) }
                )
            }

            // Class namespaces are compared after normalization, while view paths are compared as
            // plain strings.
            val overriddenClassNamespaces = ideJsonExtraRoots.filterIsInstance<LivewireClassNamespaceRoot>()
                .map { it.classNamespace.getNormalizedNamespace() }.toSet()
            val overriddenViewPaths =
                ideJsonExtraRoots.filterIsInstance<LivewireViewPathRoot>().map { it.viewPath }.toSet()

            // Extra roots replace detected roots with the same class namespace or view path
            return LivewireComponentRoots(
                ideJsonExtraRoots +
                        (builtinRoots + v.roots).filterNot {
                            (it is LivewireClassNamespaceRoot && overriddenClassNamespaces.contains(it.classNamespace.getNormalizedNamespace())) ||
                                    (it is LivewireViewPathRoot && overriddenViewPaths.contains(it.viewPath))
                        }
            )
        }

        private fun getLocations(settings: LaravelIdeaSettings): List<LivewireComponentRoot> {
            // If the config entry is not an array-hash element holding an array literal, the
            // default locations below are used.
            val locationExpr =
                settings.config.getConfigElement("livewire.component_locations")?.let { it as? ArrayHashElement }?.value?.let { it as? ArrayCreationExpression }

            if (locationExpr != null) {
                // Each string in the array becomes a view-path root with no prefix.
                return locationExpr.getStringValues().map { LivewireViewPathRoot(settings, "", it.value) }
                    .toList()
            }

            return listOf(
                LivewireViewPathRoot(settings, "", "resources/views/components"),
                LivewireViewPathRoot(settings, "", "resources/views/livewire")
            )
        }

        private fun getNamespaces(settings: LaravelIdeaSettings): List<LivewireComponentRoot> {
            val namespaceExpr =
                settings.config.getConfigElement("livewire.component_namespaces")?.let { it as? ArrayHashElement }?.value?.let { it as? ArrayCreationExpression }

            if (namespaceExpr != null) {
                // Each key becomes the tag prefix for its path value; keys and values must both be
                // strings to be kept.
                return namespaceExpr.getStringKeyValues().map { LivewireViewPathRoot(settings, it.key, it.value) }
                    .toList()
            }

            return listOf(
                LivewireViewPathRoot(settings, "pages", "resources/views/pages"),
                LivewireViewPathRoot(settings, "layouts", "resources/views/layouts")
            )
        }

        private fun updateCodeGenerationNamespace(settings: LaravelIdeaSettings, namespaceFromConfig: String) {
            // Code generation is changed only for namespaces inside the app namespace.
            if (!namespaceFromConfig.startsWith(settings.appNamespaceFqn.value)) {
                return
            }

            val livewireComponentsNamespace =
                namespaceFromConfig.removePrefix(settings.appNamespaceFqn.value).getNormalizedNamespaceWithoutFirstSlash()
            // A config namespace equal to the app namespace leaves nothing to set, so the setting
            // is unchanged.
            if (livewireComponentsNamespace.isEmpty()) {
                return
            }

            val creationSettings = settings.getCodeGenerationSettings("createLivewireComponent") ?: return

            val currentPathSetting =
                creationSettings.rootPath.namespace.get(settings);

            // The setting is overwritten only while it holds one of these two values; any other
            // value is left unchanged.
            if (currentPathSetting != "Livewire" && currentPathSetting != "Http\\Livewire") {
                return
            }

            creationSettings.rootPath.namespace.set(settings, livewireComponentsNamespace)
        }
    }
}
