/*
 * Provides Inertia.js support as a project service that is also its own persisted state, stored in
 * laravel-idea.xml. The service resolves the effective page directories by merging the user's
 * configured directories with paths from the dynamic config, falling back to a detected default
 * folder. It builds the settings form, registers the Inertia Blade directives and page code
 * generation, and adds an "inertia" route action method to the dynamic config. On project open it
 * moves the deprecated pagesPaths setting into configuredDirectories, and getState and loadState
 * pass the directory list through InertiaPageDirectory's persist and load helpers.
 */
package com.selvotec.plugin.packages.inertia

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.intellij.util.xmlb.annotations.Transient
import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.selvotec.plugin.blade.directives.HasBladeDirectives
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig
import com.selvotec.plugin.extension.settings.dynamic.routing.StandardRouteActionMethod
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.inertia.generation.InertiaPageCodeGenerationSettings
import com.selvotec.plugin.packages.inertia.ui.InertiaPageDirectoryDialog
import com.selvotec.plugin.packages.models.PackageDescription
import com.selvotec.plugin.routing.models.targets.InertiaRouteTargetFactory
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ComboBoxContainerEditor
import com.lorlalin.plugin_pack.container.editors.RadioButtonsContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.container.editors.conditional.ConditionalEditor
import com.lorlalin.plugin_pack.strings.addPrefix
import com.lorlalin.plugin_pack.ui.EditableListComponent
import com.lorlalin.plugin_pack.ui.NullValidator

@Service(Service.Level.PROJECT)
@State(name = "InertiaPackage", storages = [Storage(value = "laravel-idea.xml", roamingType = RoamingType.DISABLED)])
class InertiaPackage : BasePackageSupport(), PersistentStateComponent<InertiaPackage>, HasBladeDirectives {

    @Transient
    val pages = InertiaPages(this)

    /**
     * The setter is private, so this list changes only through loadState, afterProjectOpen,
     * changeDirectories and the directory list in the settings form.
     */
    var configuredDirectories: List<InertiaPageDirectory> = emptyList()
        private set

    // region Deprecated Settings
    @Deprecated("See configuredDirectories")
    var pagesPaths = mutableListOf("resources/js/Pages")
    // endregion

    var directoryPaths = mutableListOf("resources/js/Pages/")
    var directoryPrefixes = mutableMapOf<String, String>()
    var directorySuffixes = mutableMapOf<String, String>()
    var pageFilesSuffix = ""
    var setupLibraryManually = false
    var defaultLibrary = "vue3"
    var defaultLibraryLanguage = "js"
    var alwaysLayoutName = true
    var showPageUsagesLineMarker = true

    /**
     * Each read recomputes the list. Example: dynamic config with ignoreSettingsPaths and paths
     * [a] gives [a]; with configured [b] and dynamic [a], and the flag off, it gives [b, a]; with
     * nothing configured and no dynamic paths, it gives the detected default.
     */
    val directories get() : List<InertiaPageDirectory> {
        val dynamicPaths = LaravelIdeaSettings.getInstance(project).dynamicConfig.inertia
        if (dynamicPaths.ignoreSettingsPaths && dynamicPaths.pagePaths.isNotEmpty()) {
            return dynamicPaths.pagePaths
        }
        if (configuredDirectories.isEmpty()) {
            if (dynamicPaths.pagePaths.isNotEmpty()) {
                return dynamicPaths.pagePaths
            }
            return defaultDirectories
        }
        return configuredDirectories + dynamicPaths.pagePaths
    }

    @Deprecated("Only for testing")
    fun changeDirectories(newDirectories: List<InertiaPageDirectory>) {
        configuredDirectories = newDirectories
    }

    /**
     * Looked up on every access rather than cached.
     */
    val settings: LaravelIdeaSettings
        get() = LaravelIdeaSettings.getInstance(project)

    override val name = "inertiajs/inertia-laravel"

    override val description: PackageDescription get() {
        return PackageDescription(
            "https://inertiajs.com",
            "Inertia.js lets you quickly build modern single-page React, Vue and Svelte apps using classic server-side routing and controllers.",
            "<b>Laravel Idea</b> completes Inertia.js pages for Inertia::render and other calls.")
    }

    /**
     * The library combo box and script-language radio buttons are grouped under the "Setup library
     * manually" checkbox in a ConditionalEditor.
     */
    override fun addSettings(container: FormContainer) = with(container) {
        add(
            ConditionalEditor(
                BooleanContainerEditor(
                    "Setup library manually",
                    ::setupLibraryManually
                ),
                listOf(
                    ComboBoxContainerEditor(
                        "Library",
                        { defaultLibrary },
                        { defaultLibrary = it },
                        listOf(
                            "vue3" to "Vue3",
                            "react" to "React",
                            "svelte" to "Svelte",
                            "vue2" to "Vue2",
                        ),
                        "vue3"
                    ),
                    RadioButtonsContainerEditor(
                        "Script language",
                        { defaultLibraryLanguage },
                        { defaultLibraryLanguage = it },
                        listOf(
                            "js" to "JavaScript",
                            "ts" to "TypeScript",
                        ),
                        true,
                    ),
                )
            ),
            BooleanContainerEditor("Always call layout component as Layout", ::alwaysLayoutName),
            BooleanContainerEditor("Show \"Page Usages\" line marker", ::showPageUsagesLineMarker),
            EditableListComponent(
                { directories },
                { configuredDirectories = it },
                "There is no page directories.",
                "Add new page directory",
                object : EditableListComponent.Model<InertiaPageDirectory> {
                    // Returns null when the dialog is cancelled, so the list adds nothing.
                    override fun addItem(): InertiaPageDirectory? {
                        val item = InertiaPageDirectory(this@InertiaPackage, "")
                        if (!InertiaPageDirectoryDialog(project, item).showAndGet()) {
                            return null
                        }
                        return item
                    }

                    // The dialog edits the item in place, and the item is returned whether the
                    // dialog ends with OK or Cancel.
                    override fun editItem(item: InertiaPageDirectory): InertiaPageDirectory {
                        InertiaPageDirectoryDialog(project, item).showAndGet()
                        return item
                    }
                },
                true
            ),
        )
        add(
            StringContainerEditor(
                "Page components file suffix",
                { pageFilesSuffix },
                { pageFilesSuffix = it },
                NullValidator.INSTANCE,
                toolTipText = "Change it only if your pages have a complex extension, like Contacts.page.js. '.page.js' value fits this case",
                bold = true,
            )
        )
    }

    /**
     * The service itself is the state object, so its public properties are what the XML serializer
     * writes; persist runs on the directories before each save.
     */
    override fun getState(): InertiaPackage {
        InertiaPageDirectory.persist(this)
        return this
    }

    @Suppress("UnstableApiUsage")
    override fun loadState(state: InertiaPackage) {
        XmlSerializerUtil.copyBean(state, this)
        @Suppress("DEPRECATION")
        configuredDirectories = InertiaPageDirectory.load(this)
    }

    /**
     * The page types update first. With no configured directories, a non-default pagesPaths list
     * such as ["resources/js/Views"] becomes one directory per entry; otherwise the detected
     * default is used.
     */
    override fun afterProjectOpen() {
        pages.updateTypes(project)
        if (configuredDirectories.isEmpty()) {
            @Suppress("DEPRECATION")
            configuredDirectories = if (pagesPaths.isNotEmpty() && !isPagesPathsDefault) {
                pagesPaths.map { InertiaPageDirectory(this, it) }
            } else {
                defaultDirectories
            }
        } else if (configuredDirectories.size == 1 && configuredDirectories.first().path == "resources/js/Pages/") {
            configuredDirectories = listOf(configuredDirectories.first().cloneWithNewPath(correctDefaultPagesPath))
        }
    }

    /**
     * True only for the one-entry list ["resources/js/Pages"], so that value is not treated as a
     * user choice during migration.
     */
    private val isPagesPathsDefault get() = pagesPaths.size == 1 && pagesPaths.first() == defaultPagesPath

    private val defaultDirectories get() : List<InertiaPageDirectory> {
        return listOf(InertiaPageDirectory(this, correctDefaultPagesPath))
    }

    /**
     * Looks for a child of resources/js named "Pages" or "pages" and prefixes its name with
     * "resources/js/". When either resources/js or that child is missing, it falls back to
     * defaultPagesPath.
     */
    private val correctDefaultPagesPath get() : String {
        val jsResources = LaravelIdeaSettings.getInstance(project).getProjectFile("resources/js") ?: return defaultPagesPath
        val pages = jsResources.children.find { it.name == "Pages" || it.name == "pages" } ?: return defaultPagesPath
        return pages.name.addPrefix("resources/js/")
    }

    /**
     * Reuses the sync class's list, so the package and the sync report the same directives; a new
     * sync instance is made on each read.
     */
    override val directives: List<Pair<String, BladeInjectionInfo?>> get() {
        return InertiaBladeDirectivesSync().directives
    }

    override val codeGenerations: List<InertiaPageCodeGenerationSettings> get() {
        return listOf(InertiaPageCodeGenerationSettings())
    }

    /**
     * Sets the "inertia" key, replacing any entry already stored under that key in
     * routeActionMethods.
     */
    override fun updateDynamicConfig(settings: LaravelIdeaSettings, dynamicConfig: LaravelIdeaDynamicConfig) {
        dynamicConfig.routing.routeActionMethods["inertia"] = StandardRouteActionMethod.standard(
            "Inertia",
            routeTargetFactory = InertiaRouteTargetFactory,
        )
    }

    companion object {
        /**
         * The path has no trailing slash, unlike the initial value of directoryPaths and the path
         * checked in afterProjectOpen.
         */
        private const val defaultPagesPath = "resources/js/Pages"
    }
}
