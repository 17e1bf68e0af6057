/*
 * Keeps the Laravel plugin's persisted per-project settings and works out whether the plugin is
 * active for the project, which framework type and which version it sees. It also resolves the
 * Laravel base directory inside the IDE project and maps relative paths to virtual and PSI files.
 * On project open, afterProjectOpen runs checkLaravelInComposer, which feeds processComposerInfo.
 * That step refreshes the cached enabled flag, framework type and version, then packages, code
 * generation, dynamic config and custom config. Most helper services get this instance at
 * construction and read state and the caches through it, so a change to the cached values or paths
 * affects all of them.
 */
package com.selvotec.plugin.extension.settings

import com.intellij.ide.lightEdit.project.LightEditDumbService
import com.intellij.injected.editor.VirtualFileWindow
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.util.xmlb.XmlSerializerUtil
import com.intellij.util.xmlb.annotations.Transient
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.config.PhpProjectConfigurationFacade
import com.selvotec.plugin.LaravelVersion
import com.selvotec.plugin.authorization.LaravelAuthorization
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.blade.components.Laravel7BladeComponentManager
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.composer.ComposerFrameworkFinder
import com.selvotec.plugin.common.composer.ComposerFrameworkInfo
import com.selvotec.plugin.common.composer.getVersionNumber
import com.selvotec.plugin.common.helpers.getContentRoots
import com.selvotec.plugin.common.threading.runInBackgroundSmart
import com.selvotec.plugin.config.LaravelConfig
import com.selvotec.plugin.eloquent.EloquentProjectService
import com.selvotec.plugin.events.LaravelEvents
import com.selvotec.plugin.extension.customConfig.LaravelCustomConfig
import com.selvotec.plugin.extension.inspections.LaravelIdeaInspections
import com.selvotec.plugin.extension.notifications.showNotificationInfo
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig
import com.selvotec.plugin.extension.settings.metadata.MultiMetadataUpdater
import com.selvotec.plugin.extension.settings.modules.ModuleSystem
import com.selvotec.plugin.extension.settings.modules.views.ProjectViewsUpdater
import com.selvotec.plugin.facades.LaravelFacades
import com.selvotec.plugin.generation.LaravelCodeGeneration
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.helperCodeGeneration.LaravelHelperCodeCommonSettings
import com.selvotec.plugin.helperCodeGeneration.macro.LaravelMacroCalls
import com.selvotec.plugin.packages.LaravelPackages
import com.selvotec.plugin.routing.LaravelRouteFiles
import com.selvotec.plugin.routing.LaravelRoutes
import com.selvotec.plugin.routing.LaravelRouting
import com.selvotec.plugin.routing.project.ProjectRouteFiles
import com.selvotec.plugin.translation.LaravelTranslation
import com.selvotec.plugin.translation.fetching.LaravelTranslationFetch
import com.selvotec.plugin.validation.LaravelValidation
import com.selvotec.plugin.views.LaravelViews
import com.lorlalin.plugin_pack.strings.addIfNotEmpty
import com.lorlalin.plugin_pack.strings.clearFileName

/**
 * Registered as a project service whose state is written to laravel-idea.xml. getInstance and
 * getIfEnabled fetch it through project.getService.
 */
@Service(Service.Level.PROJECT)
@State(name = "LaravelIdeaMainSettings", storages = [(Storage("laravel-idea.xml"))])
class LaravelIdeaSettings(val project: Project): PersistentStateComponent<LaravelIdeaSettingsState> {
    companion object {
        const val OWNER_BLADE = 1
        const val OWNER_VUE = 2

        fun getInstance(project: Project): LaravelIdeaSettings = project.getService(
            LaravelIdeaSettings::class.java)

        /**
         * Returns null both when the service is not available and when the plugin is not enabled
         * for this project.
         */
        fun getIfEnabled(project: Project): LaravelIdeaSettings? {
            return project.getService(LaravelIdeaSettings::class.java)?.takeIf { it.enabled() }
        }
    }

    // This object is never replaced. loadState copies loaded values into it, and the getters below
    // read through this.state on every call, so they see the loaded values.
    @JvmField
    val state = LaravelIdeaSettingsState()

    override fun getState() = this.state
    override fun loadState(state: LaravelIdeaSettingsState) {
        XmlSerializerUtil.copyBean(state, this.state)
    }

    override fun initializeComponent() {
        super.initializeComponent()
        // Seeds the cache from persisted values so enabled() has an answer before composer
        // detection runs. calculateCache overwrites it later.
        cachedEnabled = if(state.isEnabledCalculatedAuto) state.frameworkFound else state.manualEnabled

        // migration
        state.manualFrameworkVersion = when (state.manualFrameworkVersion) {
            // Migrates stored versions: an exact major value such as 8_00 (800) becomes 8_99
            // (899). Any other value is kept as is.
            6_00 -> 6_99
            7_00 -> 7_99
            8_00 -> 8_99
            9_00 -> 9_99
            10_00 -> 10_99
            11_00 -> 11_99
            else -> state.manualFrameworkVersion
        }

        // Recomputes the module system from the current state, replacing the value computed by the
        // field initializer during construction.
        this.moduleSystem = ModuleSystem.getModuleSystem(this)
        this.validation.refreshSets()
        this.views.refreshSets()
        // Reapplied so the derived slot tag follows the stored prefix; for example, prefix "x-"
        // gives "x-slot".
        changeBladeComponentTagPrefix(state.bladeComponentTagPrefix)
        changeAppNamespace(state.appNamespace)
    }

    val authorization: LaravelAuthorization get() = this.state.authorization
    val translation: LaravelTranslation get() = this.state.translation
    val validation: LaravelValidation get() = this.state.validation
    val views: LaravelViews get() = this.state.views
    val routing: LaravelRouting get() = this.state.routing
    val phpTypes: PhpTypeSettings get() = this.state.phpTypes
    val codeGeneration: LaravelCodeGeneration get() = this.state.codeGeneration
    val helperCode: LaravelHelperCodeCommonSettings get() = this.state.helperCode
    val events: LaravelEvents get() = this.state.events
    val inspections: LaravelIdeaInspections get() = this.state.inspections

    // Derived from state.moduleSystemName. changeModuleSystem and initializeComponent recompute
    // it.
    @JvmField
    var moduleSystem: ModuleSystem = ModuleSystem.getModuleSystem(this)

    @JvmField
    val translationsFetch = LaravelTranslationFetch(this)

    @JvmField
    var dynamicConfig: LaravelIdeaDynamicConfig = LaravelIdeaDynamicConfig()

    @JvmField
    val customConfig: LaravelCustomConfig = LaravelCustomConfig(this)

    @JvmField
    val config = LaravelConfig(this)
    @JvmField
    val routes = LaravelRoutes(this)
    @JvmField
    val packages = LaravelPackages(this)
    @JvmField
    val facades = LaravelFacades(this)
    @JvmField
    val macroCalls = LaravelMacroCalls(this)

    // Replaced by the finder's vendor path when checkLaravelInComposer detects a framework.
    // vendorPathDir is always kept equal to vendorPath plus "/".
    @JvmField
    var vendorPath: String = "vendor"
    @JvmField
    var vendorPathDir: String = "vendor/"

    val routeFiles = LaravelRouteFiles(this)

    val projectViewsUpdater = ProjectViewsUpdater(this)
    val eloquentService = EloquentProjectService(this)

    // Groups these six services so that project metadata updates can go through one updater.
    val projectMetadataUpdater = MultiMetadataUpdater(this,
        listOf(
            config,
            routeFiles,
            translationsFetch,
            facades,
            projectViewsUpdater,
            eloquentService
        )
    )

    private var projectPath: String? = null
    // Computed lazily: if it is unset, the base path is reapplied, which fills it. It can still
    // return null when no project directory can be found.
    fun getProjectPath(): String? {
        if(projectPath == null) {
            // force reinitialize
            changeLaravelBasePath(state.laravelBasePath)
        }
        return projectPath
    }

    @Transient
    var appNamespaceFqn: Fqn = Fqn(state.appNamespace.replace('/', '\\').getNormalizedNamespace())

    fun changeAppNamespace(newValue: String) {
        state.appNamespace = newValue
        appNamespaceFqn = Fqn(state.appNamespace.replace('/', '\\').getNormalizedNamespace())
    }

    val isInitialized get() = initProcessFinished
    private var initProcessFinished: Boolean = false


    private var cachedEnabled = false
    // The plugin is enabled only when no install is running and either the composer info found
    // Laravel (auto mode) or the manual flag is set. The result is written back to frameworkFound,
    // which seeds the cache on the next startup.
    private fun calculateCache() {
        cachedEnabled = !isInstalling
                && if(state.isEnabledCalculatedAuto) composerFrameworkInfo.laravelFound else state.manualEnabled

        state.frameworkFound = cachedEnabled

        cachedFrameworkType = if(state.isEnabledCalculatedAuto) composerFrameworkInfo.frameworkType else state.manualFrameworkType
        // In auto mode both framework type and version come from the composer info; otherwise they
        // come from the manual settings.
        cachedVersion = LaravelVersion(if(state.isEnabledCalculatedAuto) composerFrameworkInfo.frameworkVersion else state.manualFrameworkVersion)
    }
    fun enabled(): Boolean = cachedEnabled
    fun disabled(): Boolean = !cachedEnabled


    private var cachedFrameworkType = "laravel"
    // A Laravel package counts as Laravel here, but Lumen does not.
    val isLaravel: Boolean get() = "laravel" == cachedFrameworkType || "laravel_package" == cachedFrameworkType
    val isLaravelPackage: Boolean get() = "laravel_package" == cachedFrameworkType
    val isLumen: Boolean get() = "lumen" == cachedFrameworkType
    // These three read the composer info directly and ignore manual settings, even in manual mode.
    fun autoFrameworkType(): String = composerFrameworkInfo.frameworkType
    fun autoFrameworkVersion(): Int = composerFrameworkInfo.frameworkVersion
    fun disabledReason(): String = composerFrameworkInfo.laravelNotFoundReason


    fun indexDisabled(): Boolean = disabled()


    // Starts at Int.MAX_VALUE, the same version the default composer info carries, until
    // calculateCache runs.
    private var cachedVersion = LaravelVersion(Int.MAX_VALUE)
    fun frameworkVersion(): LaravelVersion = cachedVersion

    fun personalSettings(): LaravelIdeaPersonalSettingsState {
        return LaravelIdeaPersonalSettings.getInstance(project)
    }

    @Transient
    val frameworkClasses = FrameworkVersionRelatedClasses(this)

    // Filled lazily with the file system of the chosen project directory. It is set back to null
    // when no directory is found.
    var fileSystem: VirtualFileSystem? = null
        get() {
            if (field == null) {
                // force reinitialize
                changeLaravelBasePath(state.laravelBasePath)
            }
            return field
        }
        private set

    // Default info with Laravel not found, used until checkLaravelInComposer or
    // tryToFindLaravelInDeeperFolders supplies real info.
    private var composerFrameworkInfo: ComposerFrameworkInfo = ComposerFrameworkInfo(false, "laravel", Int.MAX_VALUE, emptyMap())

    // The path is built from the directory path with trailing slashes trimmed, then "/", then the
    // stored base path passed through addIfNotEmpty("/"). For example, "/work/app/" becomes
    // "/work/app/" followed by the base path part.
    fun changeLaravelBasePath(newPath: String) {
        state.laravelBasePath = newPath.clearFileName()
        this.getBasePhpStormProjectDirectory().apply {
            if (this == null) {
                projectPath = null
                this@LaravelIdeaSettings.fileSystem = null
            } else {
                projectPath = this.path.trimEnd('/') + "/" + state.laravelBasePath.addIfNotEmpty("/")
                this@LaravelIdeaSettings.fileSystem = this.fileSystem
            }
        }
    }

    // With no content roots it falls back to guessProjectDir. With one root it uses that root.
    // With several roots it picks one and remembers it.
    fun getBasePhpStormProjectDirectory(): VirtualFile? {
        val contentRoots = project.getContentRoots()
        if (contentRoots.isEmpty()) {
            return project.guessProjectDir()
        }
        if (contentRoots.size == 1) {
            return contentRoots.first()
        }
        val personalSettings = LaravelIdeaPersonalSettings.getInstance(project)

        val needed = findNeededContentRoot(contentRoots, personalSettings.lastContentRoot)
        // Stores the choice in personal settings so later calls resolve to the same root.
        personalSettings.lastContentRoot = needed.path
        return needed
    }

    // Order of preference: the remembered root if it is still present, then the first root
    // containing composer.json, then the first root.
    private fun findNeededContentRoot(contentRoots: List<VirtualFile>, lastContentRoot: String?): VirtualFile {
        if (lastContentRoot != null) {
            contentRoots.find { it.path == lastContentRoot }?.let { return it }
        }

        val possibleVariants = contentRoots.filter { it.findChild("composer.json") != null }
        if (possibleVariants.isEmpty()) return contentRoots.first()
        return possibleVariants.first()
    }


    // The path is appended directly to the project path, so it must be relative to it. An empty
    // string yields the project root, which rootPsiDirectory relies on.
    fun getProjectFile(path: String): VirtualFile? {
        return fileSystem?.findFileByPath((getProjectPath() ?: return null) + path)
    }

    fun getProjectPsiFile(path: String): PsiFile? {
        return PsiManager.getInstance(project).findFile(getProjectFile(path) ?: return null)
    }

    fun getProjectPsiFile(virtualFile: VirtualFile): PsiFile? {
        return PsiManager.getInstance(project).findFile(virtualFile)
    }

    fun getProjectPsiDirectory(path: String): PsiDirectory? {
        return PsiManager.getInstance(project).findDirectory(getProjectFile(path) ?: return null)
    }

    fun getProjectPsiDirectory(virtualFile: VirtualFile): PsiDirectory? {
        return PsiManager.getInstance(project).findDirectory(virtualFile)
    }

    // Checks isDirectory first because PsiManager has separate lookups for directories and files.
    fun getProjectPsiFileOrDirectory(path: String): PsiFileSystemItem? {
        val virtualFile = getProjectFile(path) ?: return null

        return if(virtualFile.isDirectory)
            PsiManager.getInstance(project).findDirectory(virtualFile)
        else
            PsiManager.getInstance(project).findFile(virtualFile)
    }

    val rootPsiDirectory: PsiDirectory? get() {
        val rootVirtualFile = getProjectFile("") ?: return null
        return PsiManager.getInstance(project).findDirectory(rootVirtualFile)
    }

    // A trailing "/" is added so the project root itself passes the prefix test and maps to "".
    // For example, with project path "/p/", the file "/p/app/User.php" gives "app/User.php". For
    // an injected-fragment window that fails the test, the path of the underlying delegate file is
    // used instead.
    fun getInProjectPath(file: VirtualFile): String? {
        var path = file.path + "/"
        if(!path.startsWith(this.getProjectPath() ?: return null)) {
            if(file is VirtualFileWindow) {
                return getInProjectPath(file.delegate)
            }
            return null
        }
        return path.removePrefix(this.getProjectPath() ?: return null).trim('/')
    }

    fun getInProjectPath(psiFile: PsiFileSystemItem?): String? =
        psiFile?.virtualFile?.let(this::getInProjectPath)

    // If detection fails at the base path and no install is running, a background search of deeper
    // folders is started, except in LightEdit mode. Project initialization runs only when enabled.
    // isInitialized becomes true in every case.
    fun afterProjectOpen(tryToFindDeeper: Boolean = true) {
        checkLaravelInComposer()
        if(tryToFindDeeper && !enabled() && !isInstalling) {
            // Laravel wasn't found at the base path, so search deeper folders in background
            if(DumbService.getInstance(project) !is LightEditDumbService) {
                runInBackgroundSmart(this, "Trying to find Laravel installation") {
                    tryToFindLaravelInDeeperFolders()
                }
            }
        }
        if(enabled()) {
            customConfig.updateWithoutIndices()
            ProjectInit.run(this)
        }
        initProcessFinished = true
    }

    // In manual mode a "not found" info marked "Manual" is processed, so calculateCache takes the
    // manual flags. If the finder returns null in auto mode, nothing changes and the previous info
    // and vendor path stay.
    fun checkLaravelInComposer() {
        if(!state.isEnabledCalculatedAuto) {
            processComposerInfo(ComposerFrameworkInfo.laravelNotFound("Manual"))
            return
        }
        ComposerFrameworkFinder(this).let {
            val foundInfo = it.find()
            if (foundInfo != null) {
                processComposerInfo(foundInfo)
                vendorPath = it.getVendorPath()
                vendorPathDir = "$vendorPath/"
                return
            }
        }
    }

    // Changes the base path before checking it. If find then returns null, the new base path stays
    // in place and no notification is shown.
    fun tryToFindLaravelInDeeperFolders() {
        if (enabled()) return
        val composerFinder = ComposerFrameworkFinder(this)
        val newPath = composerFinder.tryToFindPossiblePath() ?: return

        changeLaravelBasePath(newPath)
        val foundInfo = composerFinder.find() ?: return
        processComposerInfo(foundInfo)
        showNotificationInfo(project,
            "Laravel Idea: Laravel installation found",
            "In the \"${newPath.clearFileName()}\" directory. You might need to \"File > Invalidate Caches / Restart\" to get all completions working."
        )
    }

    // Order matters. The info must be stored and the cache recalculated before packages are
    // processed, because processPackages passes composerFrameworkInfo on. The PHP version comes
    // from the project's language level when one is configured.
    fun processComposerInfo(info: ComposerFrameworkInfo) {
        composerFrameworkInfo = info
        calculateCache()
        processPackages()

        PhpProjectConfigurationFacade.getInstance(project)?.let {
            it.languageLevel?.let { langLevel ->
                changePhpVersion(getVersionNumber(langLevel.getVersionString()))
            }
        }

        dynamicConfig.init(this)
        this.updateCustomConfig()
    }

    fun processPackages() {
        packages.processPackagesAfterComposerChanges(composerFrameworkInfo)
        afterPackageProcessing()
    }

    // Listeners on LaravelInfoChanged are notified only after code generations and the blade
    // component manager have been refreshed.
    fun afterPackageProcessing() {
        updateCodeGenerations()
        packages.updateBladeComponentManager()
        ApplicationManager.getApplication().messageBus.syncPublisher(LaravelInfoChanged.TOPIC).changed(project)
    }

    fun changePhpVersion(newVersion: Int): Unit = codeGeneration.changePhpVersion(newVersion)

    // A stored "en" is treated as not overridden, so the language from the translation config is
    // used instead.
    val defaultLanguage: String get() = if(state.defaultLanguage == "en")
        translation.defaultLanguageFromConfig else state.defaultLanguage

    val codeGenerations: Map<String, CodeGenerationSettings> get() = codeGeneration.getCodeGenerations(this)

    fun updateCodeGenerations() = codeGeneration.updateCodeGenerations(this)

    fun getCodeGenerationSettings(id: String): CodeGenerationSettings? = codeGenerations[id]

    // Re-resolves the module system from the new name and refreshes code generations.
    fun changeModuleSystem(newName: String) {
        state.moduleSystemName = newName
        this.moduleSystem = ModuleSystem.getModuleSystem(this)
        updateCodeGenerations()
    }


    val routeFiles2: ProjectRouteFiles
        get() = routeFiles.routeFiles



    val bladeComponentManager: BladeComponentManager?
        get() = packages.bladeComponentManager

    /** [laravel7BladeComponents] Laravel 7 specific stuff */
    val laravel7BladeComponents: Laravel7BladeComponentManager = Laravel7BladeComponentManager(this)

    fun changeBladeComponentTagPrefix(newPrefix: String) {
        state.bladeComponentTagPrefix = newPrefix
        this.bladeComponentSlotTag = "${newPrefix}slot"
    }

    // Holds "x-slot" until changeBladeComponentTagPrefix sets it from the stored prefix.
    var bladeComponentSlotTag: String = "x-slot"

    val isCollectionProxiesAvailable: Boolean get() = cachedVersion.supportsCollectionProxies()

    val phpIndex: PhpIndex get() = PhpIndex.getInstance(project)

    // While an install is running, calculateCache forces the plugin to disabled. Start and stop
    // both lock on this instance and recompute the cache immediately.
    fun startInstalling() = synchronized(this) {
        isInstalling = true
        calculateCache()
    }
    fun stopInstalling() = synchronized(this) {
        isInstalling = false
        calculateCache()
    }
    private var isInstalling = false

}
