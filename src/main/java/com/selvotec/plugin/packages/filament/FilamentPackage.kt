/*
 * Adds Filament support as a project-level service whose own public properties are persisted,
 * unshared across machines, because getState returns the instance itself and loadState copies a
 * deserialized copy's properties back into it. Users edit four options through the editors built
 * in addSettings, and useV4ResourceStructure combines one of them with the installed version.
 * Eloquent models are linked to resource classes by reading each resource's own `model` field, and
 * line-marker work is handed to a model-field provider built around the base resource class.
 */
package com.selvotec.plugin.packages.filament

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.isRealAndNotStub
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.lineMarkers.EloquentModelRelatedItemsProvider
import com.selvotec.plugin.eloquent.relatedClasses.EloquentModelRelatedElements
import com.selvotec.plugin.eloquent.relatedClasses.EloquentModelRelatedType
import com.selvotec.plugin.extension.lineMarkers.ModelFieldPhpClassLineMarkersProvider
import com.selvotec.plugin.extension.lineMarkers.PhpClassLineMarkersProvider
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings
import com.selvotec.plugin.generation.newModel.postGenerations.NewModelPostGeneration
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.multipleStrings.MultipleStringContainerEditor
import com.lorlalin.plugin_pack.ui.NotEmptyValidator

@Service(Service.Level.PROJECT)
@State(
    name = "FilamentPackage",
    storages = [Storage("laravel-idea.xml", roamingType = RoamingType.DISABLED)],
)
class FilamentPackage :
    BasePackageSupport(),
    PersistentStateComponent<FilamentPackage>,
    EloquentModelRelatedItemsProvider,
    PhpClassLineMarkersProvider {
    /**
     * Receives the base resource class name at construction; addEventListeners forwards every call
     * to it unchanged.
     */
    private val modelFieldLineMarkersProvider = ModelFieldPhpClassLineMarkersProvider(baseResourceFqn)

    /**
     * The four public vars are the persisted state, since copyBean transfers properties from the
     * loaded instance onto this one.
     */
    var useV4ResourceDirectoryStructure = true
    var extraLineBetweenFields = true
    var groupResourcePageFqn = true
    /**
     * The default holds four names separated by semicolons, edited as a list by the
     * MultipleStringContainerEditor below.
     */
    var titleFieldNames: String = "name;title;caption;email"

    /**
     * Each editor gets a getter and setter lambda over a field here, so the form reads and writes
     * this service's state directly.
     */
    override fun addSettings(container: FormContainer) {
        container.add(
            BooleanContainerEditor(
                "Use v4 resource generation directory structure",
                { useV4ResourceDirectoryStructure },
                { useV4ResourceDirectoryStructure = it },
            ),
            BooleanContainerEditor(
                "Put extra line between fields",
                { extraLineBetweenFields },
                { extraLineBetweenFields = it },
            ),
            BooleanContainerEditor(
                "Resources: group page class imports as one \"Pages\" namespace import",
                { groupResourcePageFqn },
                { groupResourcePageFqn = it },
            ),
            MultipleStringContainerEditor(
                container,
                project,
                "Title field names",
                { titleFieldNames },
                { titleFieldNames = it },
                "Title field name",
                "Title field names",
                false,
                NotEmptyValidator.INSTANCE,
                null,
                true,
            ),
        )
    }

    override val name: String = "filament/filament"

    override val description: PackageDescription =
        PackageDescription(
            "https://filamentphp.com/",
            "Filament is a collection of tools for rapidly building beautiful TALL stack apps, designed for humans.",
            "<b>Laravel Idea</b> generates Filament resources with all fields and provides completion",
        )

    /**
     * Built fresh from the inherited version on every access, so it always reflects the current
     * version value.
     */
    val filamentVersion: FilamentVersion
        get() = FilamentVersion(version)

    override fun getState(): FilamentPackage = this

    override fun loadState(state: FilamentPackage) {
        // copyBean transfers property values from the deserialized instance into this service
        // instance rather than replacing it.
        XmlSerializerUtil.copyBean(state, this)
    }

    /**
     * A new list with new settings objects is created on each access.
     */
    override val codeGenerations: List<ClassCodeGenerationSettings>
        get() =
            listOf(
                FilamentResourceCodeGenerationSettings(),
                FilamentRelationManagerCodeGenerationSettings(),
            )

    /**
     * Scans every real, non-stub subclass of the base resource class and returns only the first
     * whose model matches; later matches are ignored, and no match gives an empty list.
     */
    override fun getEloquentModelRelatedClasses(
        settings: LaravelIdeaSettings,
        info: EloquentInfo,
    ): List<EloquentModelRelatedElements> {
        val phpIndex = settings.phpIndex
        val modelFqn = info.modelClass.value
        val resourceClasses =
            phpIndex.getAllSubPhpClasses(baseResourceFqn)
                .filter { it.isRealAndNotStub() }
        for (phpClass in resourceClasses) {
            // Both sides are fully qualified names; the resource side has been normalized by
            // getNormalizedNamespace before comparing.
            if (modelFqn == getModelFromResourceClass(phpClass)) {
                return listOf(
                    EloquentModelRelatedElements.createFromClass(
                        EloquentModelRelatedType.FilamentResource,
                        phpClass,
                    ),
                )
            }
        }

        return emptyList()
    }

    override fun getNewModelPostGenerations(settings: LaravelIdeaSettings): List<NewModelPostGeneration> = listOf(NewModelFilamentResourcePostGeneration(settings))

    /**
     * True only when the version supports resource namespaces and the user has left the toggle on;
     * either being false gives false.
     */
    fun useV4ResourceStructure(): Boolean = filamentVersion.hasResourceNamespaces() && useV4ResourceDirectoryStructure

    /**
     * Looks only at a non-constant `model` field declared in this class itself, takes its
     * default's string value and normalizes it; any missing step, such as no default or a
     * non-string default, yields null.
     */
    fun getModelFromResourceClass(resourceClass: PhpClass): String? = resourceClass.findOwnFieldByName("model", false)?.defaultValue?.getStringValue()?.value?.getNormalizedNamespace()

    override fun addEventListeners(
        settings: LaravelIdeaSettings,
        phpClass: PhpClass,
        result: MutableCollection<in RelatedItemLineMarkerInfo<PsiElement>>,
    ) {
        modelFieldLineMarkersProvider.addEventListeners(settings, phpClass, result)
    }

    companion object {
        /**
         * Written with a leading backslash, the fully qualified form used when querying the PHP
         * index.
         */
        const val baseResourceFqn = "\\Filament\\Resources\\Resource"

        const val baseRelationManagerFqn = "\\Filament\\Resources\\RelationManagers\\RelationManager"

        /**
         * with(BasePackageSupport) brings getPackageService into scope; the result is nullable, so
         * callers must handle a missing service.
         */
        fun getInstance(project: Project): FilamentPackage? = with(BasePackageSupport) { project.getPackageService<FilamentPackage>() }
    }
}
