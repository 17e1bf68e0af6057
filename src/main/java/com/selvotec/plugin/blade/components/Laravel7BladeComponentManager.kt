/*
 * Resolves prefixed Blade component tag names to the PHP classes and view files behind them, and
 * maps classes and views back to tag names. Every lookup walks the `sources` getter, which builds
 * a fresh ordered list from settings on each access: view-root directories, the application
 * components namespace, package service providers, config, then dynamic PHP namespaces.
 * Single-result lookups stop at the first source that answers, while tag-name and completion
 * queries gather from every source. Package sources come from a companion cache shared by all
 * instances and keyed by service-provider class. Parameter data prefers a component's class over
 * its view file.
 */
package com.selvotec.plugin.blade.components

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.blade.components.parameters.BladeComponentClassParameters
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.components.parameters.BladeViewParameters
import com.selvotec.plugin.blade.components.parameters.KebabCaseViewParametersDecorator
import com.selvotec.plugin.blade.components.sources.BladeComponentSource
import com.selvotec.plugin.blade.components.sources.BladeFromConfigComponentSource
import com.selvotec.plugin.blade.components.sources.BladePhpNamespaceComponentSource
import com.selvotec.plugin.blade.components.sources.BladeReadyListComponentSource
import com.selvotec.plugin.blade.components.sources.BladeTagCompletionContext
import com.selvotec.plugin.blade.components.sources.BladeViewRootComponentSource
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getPublicMethods
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.blade.BladeComponentRoot
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewRoot
import com.selvotec.plugin.views.usages.PhpViewUsages
import com.lorlalin.plugin_pack.strings.clearFileName
import com.lorlalin.plugin_pack.strings.getAllAfter

class Laravel7BladeComponentManager(settings: LaravelIdeaSettings) : BladeComponentManager(settings) {
    /**
     * Read from settings on every access, so a changed prefix takes effect without rebuilding the
     * manager.
     */
    private val tagPrefix: String
        get() {
            return settings.state.bladeComponentTagPrefix
        }

    /**
     * A prefix check alone: a tag counts as a component even if no source can resolve the rest of
     * its name.
     */
    override fun isBladeComponentTagName(name: String): Boolean {
        return name.startsWith(tagPrefix)
    }

    override fun getBladeComponentSources(name: String, tag: XmlTag?): List<PsiElement> {
        // If the name lacks the prefix, removePrefix returns it unchanged and lookups use the full
        // name.
        val clearedTagName = name.removePrefix(tagPrefix)

        // A "slot:" tag resolves to the matching parameter of the enclosing component tag
        if (clearedTagName.startsWith("slot:") && tag != null && settings.frameworkVersion().supportsNewXSlotSyntax()) {
            (tag.parent as? XmlTag)?.let { xmlTag ->
                getRawComponentParameters(xmlTag.name)?.getElementByName(clearedTagName.removePrefix("slot:"))?.let {
                    // The parameter element is the only result; if the parent tag or the parameter
                    // is missing, lookup falls through to the ordinary class and view search with
                    // the "slot:" name.
                    return listOf(it)
                }
            }
        }

        // Class and view are looked up independently, so a component may have either one, both or
        // neither.
        val phpClass = getBladeComponentClassByName(clearedTagName)
        val view = getBladeComponentViewByName(clearedTagName)
        // A class with no view of its own: the views used inside the class's file follow the
        // class, so navigation can still reach its template.
        if (phpClass != null && view == null) {
            val projectViews = settings.moduleSystem.projectViews
            return phpClass.containingFile?.let {
                listOf(phpClass) + projectViews.getAllViewsUsedInFile(it)
            } ?: listOf(phpClass)
        }

        // When both exist the view comes first; a missing one is dropped, and an empty list means
        // nothing resolved.
        return listOfNotNull(view, phpClass)
    }

    override fun getBladeComponentTags(context: BladeTagCompletionContext): List<BladeComponentTag> {
        return sources.flatMap { it.getComponentTags(context) }
    }

    override fun getViewParameterCompletions(bladeFile: PsiFile, viewName: String): Collection<String> {
        val bladeComponentViewsDirectory = settings.state.bladeComponentViewsDirectory
        // Example: "/resources/views/components/" is trimmed to "resources/views/components",
        // stripped to "components" and stays "components"; a nested directory such as
        // "components/ui" becomes "components.ui".
        val prefix = bladeComponentViewsDirectory.trim { it == '/' || it == '\\' }
            .removePrefix("resources/views/")
            .replace('/', '.')
        if (!viewName.startsWith(prefix)) return emptyList()

        // For "components.alert" the remainder ".alert" passes through clearFileName before the
        // class lookup; an unmatched view or missing class gives no completions.
        val componentModel = getBladeComponentClassByName(viewName.removePrefix(prefix).clearFileName())
            ?: return emptyList()

        // Public fields, then public methods, skipping names that start with "__"; ignoredMethods
        // filters only the methods.
        return (componentModel.fields
            .filter { it.modifier.isPublic && !it.name.startsWith("__") }
            .map(Field::getName) +
                componentModel.getPublicMethods()
                    .filter {it.modifier.isPublic && !it.name.startsWith("__") && it.name !in ignoredMethods }
                    .map(Method::getName)
                )
    }

    override fun getBladeComponentParameters(name: String): BladeComponentParameters? {
        if (!isBladeComponentTagName(name)) return null

        val parameters = getRawComponentParameters(name) ?: return null

        // Unlike getRawComponentParameters, this rejects unprefixed names and wraps the result in
        // the kebab-case decorator.
        return KebabCaseViewParametersDecorator(parameters)
    }

    /**
     * No prefix check here, which lets the slot lookup pass the parent tag's name directly.
     */
    fun getRawComponentParameters(name: String): BladeComponentParameters? {
        val clearedTagName = name.removePrefix(tagPrefix)
        val viewFile = getBladeComponentViewByName(clearedTagName)
        val phpClass = getBladeComponentClassByName(clearedTagName)

        // A class takes priority, so a view's parameters are used only for class-less components.
        return when {
            phpClass != null -> BladeComponentClassParameters(phpClass)
            viewFile != null -> BladeViewParameters(viewFile)
            else -> null
        }
    }

    private fun getBladeComponentClassByName(name: String): PhpClass? {
        sources.forEach {
            // The labelled return leaves the whole function from inside forEach, so the first
            // source in list order wins.
            it.getBladeComponentClassByName(settings, name)?.let { file -> return@getBladeComponentClassByName file }
        }

        return null
    }

    /**
     * Order sets priority for every first-match lookup. Dynamic namespace entries that ignore the
     * tag prefix are left out.
     */
    private val sources: List<BladeComponentSource>
        get() {
            return viewComponentRoots.map {
                BladeViewRootComponentSource(it)
            } +
                BladePhpNamespaceComponentSource("", settings.appNamespaceFqn + componentsNamespace.getNormalizedNamespace()) +
                getPackageSources() +
                BladeFromConfigComponentSource() +
                settings.dynamicConfig.bladeComponentPhpNamespaces.filter { !it.ignoreBladeComponentTagPrefix }
        }

    private val componentsNamespace: String
        get() {
            // With no "createBladeComponent" code-generation setting, the default namespace is
            // appended to the application namespace.
            val codeGenerationSettings = settings.getCodeGenerationSettings( "createBladeComponent" ) ?: return "\\View\\Components"

            return codeGenerationSettings.rootPath.namespace.get(settings).getNormalizedNamespace()
        }

    override fun getTagNamesForPhpClass(fqn: String): List<String> {
        // Gathers from all sources, so one class can yield several tag names.
        return sources.flatMap { it.getBladeComponentTagNameFromFqn(settings, fqn) }
    }

    override fun getTagNamesForViewFile(viewPath: String, viewName: String?): List<String> {
        return sources.flatMap { it.getBladeComponentTagNameFromViewPath(settings, viewPath, viewName) }
    }

    override fun getViewsForPhpClass(componentPhpClass: PhpClass): List<PsiFile> {
        val projectViews = settings.moduleSystem.projectViews
        // A class with no containing file has no views. Views used in its file take priority over
        // tag-name resolution.
        val usedViews = componentPhpClass.containingFile?.let { projectViews.getAllViewsUsedInFile(it) } ?: return emptyList()
        if (usedViews.isNotEmpty()) {
            return usedViews
        }

        // Fallback: each tag name loses its prefix and resolves to a view; distinct removes the
        // same view reached through several tag names.
        return getTagNamesForPhpClass(componentPhpClass.fqn)
            .map { it.removePrefix(tagPrefix) }
            .mapNotNull { getBladeComponentViewByName(it) }
            .distinct()
    }

    override fun getPhpClassForView(viewFile: PsiFile): PhpClass? {
        val projectViews = settings.moduleSystem.projectViews

        // originalFile points completion copies at the physical file; a missing virtual file or
        // unknown view name returns null.
        val bladeViewName = projectViews.getViewName(viewFile.originalFile.virtualFile ?: return null) ?: return null
        val viewUsagesPhpFile = PhpViewUsages.getUsagePhpFiles(bladeViewName, settings.project).firstOrNull()

        // Only the first usage file is checked. If its first class is not a Blade component, the
        // result is null and the tag-name fallback is not tried.
        if (viewUsagesPhpFile != null) {
            return PsiTreeUtil.findChildOfType(viewUsagesPhpFile, PhpClass::class.java)?.takeIf {
                it.isBladeComponent
            }
        }

        // Passes a null tag, so the slot branch of getBladeComponentSources is skipped; the first
        // tag name that resolves to a class wins.
        return getTagNamesForViewFile(viewFile).firstNotNullOfOrNull { getBladeComponentSources(it, null).filterIsInstance<PhpClass>().firstOrNull() }
    }

    private val viewComponentRoots: List<BladeComponentRoot>
        get() {
            // Explicit roots from dynamic config are kept as given. The filter applies only to
            // derived (namespace, path) pairs: each project view root's "components" folder and
            // the anonymous roots. A pair is dropped when its path matches an explicit root or is
            // ignored. For example, a root at "resources/views" with namespace "" yields ("",
            // "resources/views/components").
            return settings.dynamicConfig.bladeComponentRoots + (
                projectViewRoots.map { it.namespace to it.path + "/components" } +
                    anonymousComponentRoots
                )
                .filterNot {
                    settings.dynamicConfig.bladeComponentRoots.any { root -> root.path == it.second} ||
                        settings.dynamicConfig.ignoreBladeComponentRoots.contains(it.second)
                }
                .map { BladeComponentRoot(it.second, it.first) }
        }

    private val projectViewRoots: Collection<ProjectViewRoot>
        get() {
            // With nothing ignored, the view roots are returned without filtering.
            if (settings.dynamicConfig.ignoreBladeComponentRoots.isEmpty()) {
                return settings.moduleSystem.projectViews.projectViewsInfo.viewRoots
            }

            return settings.moduleSystem.projectViews.projectViewsInfo.viewRoots.filterNot {
                settings.dynamicConfig.ignoreBladeComponentRoots.contains(it.path)
            }
        }

    private val anonymousComponentRoots: List<Pair<String, String>>
        get() {
            val roots = AnonymousComponentRootsVisitor.getProjectInfo(settings.project)
            // Each namespaced root expands to one pair per possible view path for its view name;
            // simple roots are appended unchanged.
            return roots.componentNamespacedViewRoots.flatMap {
                settings.moduleSystem.projectViews.getPossibleViewPaths(it.second).map {
                    path -> it.first to path
                }
            } + roots.simpleRoots
        }

    private fun getBladeComponentViewByName(name: String): PsiFile? {
        tryToFindComponentViewByName(name)?.let {
            return it
        }

        // Also try "<name>.index" and "<name>.<last segment>" views
        return if (settings.frameworkVersion().hasComponentsIndexFileSuffix() ) {
            tryToFindComponentViewByName("$name.index") ?: tryToFindComponentViewByName("$name.${name.getAllAfter('.')}")
        } else {
            null
        }
    }

    private fun tryToFindComponentViewByName(name: String): PsiFile? {
        // Same first-match walk as the class lookup, in the same source order.
        sources.forEach {
            it.getComponentViewPsiFile(settings, name)?.let {
                    psiFile -> return@tryToFindComponentViewByName psiFile
            }
        }
        return null
    }

    private fun getPackageSources(phpIndex: PhpIndex = settings.phpIndex): List<BladeComponentSource> {
        return phpIndex.getAllSubPhpClasses(FrameworkClasses.serviceProvider).flatMap {
            // Runs once per service-provider subclass, so long index scans can be cancelled
            // between providers.
            checkProcessCancelled()

            // On a cache miss, the provider-specific cache provider computes that class's
            // components.
            packageComponentsCache.getCachedValue(it, PackageComponentsCacheProvider(it)).sources
        }
    }

    internal class PackageProviderComponentsInfo(
        private val components: List<Pair<String,String>>,
        private val paths: List<PackageComponentsVisitor.PackageComponentsNamespace>
    ) {
        /**
         * The ready-list source is added only when the provider registered individual components;
         * each namespace mapping adds its own source after it.
         */
        val sources: List<BladeComponentSource>
            get() {
                return listOfNotNull(if (components.isNotEmpty()) BladeReadyListComponentSource(components) else null) +
                    paths.map { BladePhpNamespaceComponentSource(it.tagNamespace, it.phpNamespace) }
            }
    }

    companion object {
        /**
         * Shared by all manager instances and keyed by the provider class element.
         */
        private val packageComponentsCache = PsiElementCache<PackageProviderComponentsInfo>("selvotec.blade_package_components")

        /**
         * Public methods with these names are left out of view parameter completions.
         */
        val ignoredMethods: Set<String> = setOf(
            "data",
            "render",
            "resolveView",
            "shouldRender",
            "view",
            "withName",
            "withAttributes",
        )
    }
}
