/*
 * Integrates Laravel Nova as a project-level service. It offers one settings field for a
 * translation prefix, persists itself as its own state, and registers the Nova resource code
 * generation and the new-model post-generation. It links Eloquent models to their Nova resources
 * by scanning real, non-stub subclasses of Nova's base Resource class. A resource matches when the
 * normalized default value of its model field equals the model's fully qualified name. Line
 * markers on resource classes are delegated to a model-field provider built on the same base
 * class.
 */
package com.selvotec.plugin.packages.nova

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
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
import com.selvotec.plugin.generation.newModel.postGenerations.NewModelPostGeneration
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.ui.NullValidator

/**
 * Stored in laravel-idea.xml under the name NovaPackage; with roaming disabled the value is not
 * carried between machines by settings sync.
 */
@Service(Service.Level.PROJECT)
@State(
    name = "NovaPackage",
    storages = [Storage(value = "laravel-idea.xml", roamingType = RoamingType.DISABLED)]
)
class NovaPackage : BasePackageSupport(), PersistentStateComponent<NovaPackage>, EloquentModelRelatedItemsProvider,
    PhpClassLineMarkersProvider
{
    companion object {
        const val baseResourceFqn = "\\Laravel\\Nova\\Resource"
    }

    // Built with the Nova base Resource FQN; addEventListeners forwards to it unchanged.
    private val modelFieldProvider = ModelFieldPhpClassLineMarkersProvider(baseResourceFqn)

    // Kept as a public var so XmlSerializerUtil can read and write it as part of the component
    // state.
    var fieldTranslationPrefix = "fields."

    // Adds one vertical text editor bound to fieldTranslationPrefix through getter and setter
    // lambdas.
    override fun addSettings(container: FormContainer) {
        container.add(
            StringContainerEditor("Properties translation prefix", { fieldTranslationPrefix }, { fieldTranslationPrefix = it }, NullValidator.INSTANCE, false, vertical = true),
        )
    }

    override val name: String
        get() = "laravel/nova"

    // A new description object is built on each access.
    override val description: PackageDescription
        get() = PackageDescription(
            "https://nova.laravel.com",
            "An administration panel for Laravel built by Laravel team.",
            "<b>Laravel Idea</b> generates Nova resources with all fields and completes a lot of small things, like validation rules or authorization rules for Nova method calls.",
        )

    // The component is its own state, so saving writes this instance's properties and loadState
    // copies the stored values back into it.
    override fun getState() = this

    override fun loadState(state: NovaPackage) {
        XmlSerializerUtil.copyBean(state, this)
    }

    // Features

    override val codeGenerations: List<NovaResourceCodeGenerationSettings>
        get() = listOf(NovaResourceCodeGenerationSettings())

    override fun getEloquentModelRelatedClasses(
        settings: LaravelIdeaSettings,
        info: EloquentInfo,
    ): List<EloquentModelRelatedElements> {
        // Gives at most one related entry: the first matching resource, or an empty list when none
        // matches.
        return findModelResource(settings, info.modelClass.value)?.let { pc ->
            listOf(EloquentModelRelatedElements.createFromClass(EloquentModelRelatedType.NovaResource, pc))
        } ?: emptyList()
    }

    fun findModelResource(settings: LaravelIdeaSettings, modelFqn: String): PhpClass? {
        val index = settings.phpIndex
        // Classes are checked in index order and the first match wins. A resource whose model
        // field has no default or no string value is skipped.
        return index.getAllSubPhpClasses(baseResourceFqn).filter { it.isRealAndNotStub() }.firstNotNullOfOrNull { phpClass ->
            val novaModelFqn = phpClass.findFieldByName("model", false)?.defaultValue
                ?.getStringValue()?.value
                ?.let { it.getNormalizedNamespace() }
                ?: return@firstNotNullOfOrNull null

            // An exact string comparison, so modelFqn must already be in the same normalized form.
            if (modelFqn == novaModelFqn) phpClass else null
        }
    }

    // Returns a new post-generation instance bound to the given settings on each call.
    override fun getNewModelPostGenerations(settings: LaravelIdeaSettings): List<NewModelPostGeneration> {
        return listOf(NewModelNovaResourcePostGeneration(settings))
    }

    override fun addEventListeners(
        settings: LaravelIdeaSettings,
        phpClass: PhpClass,
        result: MutableCollection<in RelatedItemLineMarkerInfo<PsiElement>>
    ) {
        modelFieldProvider.addEventListeners(settings, phpClass, result)
    }
}
