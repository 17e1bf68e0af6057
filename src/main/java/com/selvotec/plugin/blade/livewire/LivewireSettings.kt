/*
 * Project-level Livewire support settings that persist user options, show them in a settings form,
 * and derive Blade directives, code generators and dynamic config entries from the detected
 * Livewire version. The settings object is itself the serialized state: getState hands out this
 * instance and loadState copies a loaded bean onto it. Component lookups go through a lazily built
 * LivewireComponents, which reads the project that getInstance assigns after fetching the service.
 * Blade `$this` completion and navigation branch on whether the resolved component class is
 * anonymous, meaning it has an empty name.
 */
package com.selvotec.plugin.blade.livewire

import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.directives.HasBladeDirectives
import com.selvotec.plugin.blade.livewire.generation.LivewireComponentCodeGenerationSettings
import com.selvotec.plugin.blade.livewire.generation.LivewireFormCodeGenerationSettings
import com.selvotec.plugin.blade.livewire.generation.LivewireMultiFileComponentCodeGenerationSettings
import com.selvotec.plugin.blade.livewire.generation.LivewireSingleFileComponentCodeGenerationSettings
import com.selvotec.plugin.blade.variables.BladeThisMembersProvider
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.common.lookups.PhpMethodLookup
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig
import com.selvotec.plugin.extension.settings.dynamic.routing.StandardRouteActionMethod
import com.selvotec.plugin.extension.settings.metadata.HasMetadataUpdater
import com.selvotec.plugin.extension.settings.metadata.MetadataUpdater
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.packages.models.PackageDescription
import com.selvotec.plugin.routing.models.targets.LivewireRouteTargetFactory
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.RadioButtonsContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.ui.NotEmptyValidator

/**
 * Stored per project in laravel-idea.xml with roaming disabled, so these values stay on the local
 * machine.
 */
@Service(Service.Level.PROJECT)
@State(name = "LivewireSettings", storages = [Storage(value = "laravel-idea.xml", roamingType = RoamingType.DISABLED)])
class LivewireSettings : BaseJsAndBladePackageSupport(), PersistentStateComponent<LivewireSettings>, BladeThisMembersProvider,
  HasBladeDirectives, HasMetadataUpdater {

  /**
   * Created on first access from the project current at that moment, so project must already be
   * assigned, which getInstance does before returning the service.
   */
  val components by lazy {
    LivewireComponents(LaravelIdeaSettings.getInstance(project), this)
  }
  val attributesCompletion = LivewireAttributesCompletion(this)

  /**
   * Feeds componentPrefix, so the default "livewire" yields the tag prefix "livewire:".
   */
  var componentNamespace: String = "livewire"
  /**
   * Holds STYLE_KEBAB_CASE or STYLE_AS_IS, the two values offered by the radio editor in
   * addSettings.
   */
  var xmlAttributeNameStyle: String = STYLE_KEBAB_CASE
  var gotoViews: Boolean = true
  var suppressMissingFieldTypeInspection: Boolean = true
  var showComponentViewsLineMarker: Boolean = true
  var suppressJavascriptInspections: Boolean = true

  /**
   * Recomputed on every read, so a namespace change applies at once; for example "wire" gives
   * "wire:".
   */
  val componentPrefix get() = "$componentNamespace:"

  override val name = "livewire/livewire"

  override val description = PackageDescription(
    "https://laravel-livewire.com",
    "This library allows building rich front-end without JavaScript.",
    "<b>Laravel Idea</b> completes livewire components, their parameters, wire-attributes with values, and a lot of other stuff."
  )

  /**
   * Returning this means the serializer reads the public properties of this live instance.
   */
  override fun getState(): LivewireSettings = this

  override fun loadState(state: LivewireSettings) {
    // Copies the loaded values onto this instance instead of replacing it, so references already
    // held to this object stay valid.
    XmlSerializerUtil.copyBean(state, this)
  }

  /**
   * Each editor binds a getter and setter lambda to one property, so a form edit writes directly
   * into this persisted object.
   */
  override fun addSettings(container: FormContainer) {
    container.add(
      BooleanContainerEditor("Include views to GoTo component list", { gotoViews }, { gotoViews = it }),
    )
    container.add(
      RadioButtonsContainerEditor("Properties completion", { xmlAttributeNameStyle }, { xmlAttributeNameStyle = it }, listOf(
        STYLE_KEBAB_CASE to "Kebab case (<livewire:component some-property=...)",
        STYLE_AS_IS to "As is (<livewire:component someProperty=...)",
      ), false, true),
    )
    // NotEmptyValidator rejects a blank namespace, which would otherwise turn componentPrefix into
    // just ":".
    container.add(
      StringContainerEditor("Components tag namespace", { componentNamespace }, { componentNamespace = it },
        NotEmptyValidator.INSTANCE, toolTipText = "<{namespace}:component>"),
    )
    container.add(
      BooleanContainerEditor("Show component views line marker", { showComponentViewsLineMarker }, { showComponentViewsLineMarker = it }),
    )
    container.add(
      BooleanContainerEditor("Suppress \"Undefined field type\" PHP inspection", { suppressMissingFieldTypeInspection },
        { suppressMissingFieldTypeInspection = it },
        toolTipText = "Suppress \"Undefined field type\" PHP inspection inside Livewire components"),
    )
    container.add(
      BooleanContainerEditor("Suppress \"Unresolved reference\" Javascript inspection", { suppressJavascriptInspections },
        { suppressJavascriptInspections = it },
        toolTipText = "Suppress \"Unresolved reference\" Javascript inspection inside Livewire views"),
    )
  }

  /**
   * Rebuilt from the current version on every access, so the list follows a version change without
   * caching.
   */
  override val directives: List<Pair<String, BladeInjectionInfo?>>
    get() = LivewireBladeDirectivesSync(livewireVersion).directives

  /**
   * Builds a new list on each access: the component generator always comes first, then form
   * generators when forms are supported, then single-file and multi-file generators for the v4
   * structure.
   */
  override val codeGenerations: List<CodeGenerationSettings> get() {
    val base = mutableListOf<CodeGenerationSettings>()

    base.add(LivewireComponentCodeGenerationSettings(livewireVersion))

    // Form objects
    if (livewireVersion.supportsForms()) {
      base.add(LivewireFormCodeGenerationSettings())
    }

    // Single-file and multi-file components
    if (livewireVersion.hasV4Structure()) {
      base.add(LivewireSingleFileComponentCodeGenerationSettings())
      base.add(LivewireMultiFileComponentCodeGenerationSettings())
    }

    return base
  }

  override fun getBladeComponentManager(settings: LaravelIdeaSettings): LivewireComponentManager =
    LivewireComponentManager(settings, this)

  override fun updateDynamicConfig(settings: LaravelIdeaSettings, dynamicConfig: LaravelIdeaDynamicConfig) {
    // Assigning by the "livewire" key replaces any entry already stored under that key rather than
    // adding a second one.
    dynamicConfig.routing.routeActionMethods["livewire"] = StandardRouteActionMethod.standard(
      method = "Livewire",
      routeTargetFactory = LivewireRouteTargetFactory,
    )

    // Read once into a local, because each livewireVersion access wraps the version in a new
    // object.
    val version = livewireVersion
    // @persist / @teleport blocks
    if (version.hasPersistAndTeleportAttribute()) {
      dynamicConfig.bladeIfDirectives.add("persist")
      dynamicConfig.bladeIfDirectives.add("teleport")
    }
    // @script / @assets blocks
    if (version.hasScriptDirective()) {
      dynamicConfig.bladeScriptDirectives.add("script")
      dynamicConfig.bladeScriptDirectives.add("assets")
    }
    // @placeholder block
    if (version.hasIslandDirective()) {
      // The placeholder directive is gated by the island check and registered as a script
      // directive, not as an if-directive.
      dynamicConfig.bladeScriptDirectives.add("placeholder")
    }
  }

  /**
   * Wraps the base class's version string in a LivewireVersion on every read.
   */
  val livewireVersion get() =
    LivewireVersion(version)

  override fun getThisFields(settings: LaravelIdeaSettings, bladeFile: PsiFile): Collection<LookupElement> {
    // Returns an empty list when the Blade file maps to no component class.
    val pc = components.findComponentClassFromFile(bladeFile) ?: return emptyList()
    // anonymous component class: all non-private members are available
    return if (pc.name.isEmpty()) {
      // Anonymous classes expose every non-private field and method; computed methods get both a
      // method lookup and a plain-name lookup so they complete in either form.
      pc.fields.filter { !it.modifier.isPrivate }.map { SimpleLookup(it.name) } +
      pc.methods.filter { !it.modifier.isPrivate }.flatMap {
        if (components.isComputedMethod(it)) listOf(PhpMethodLookup.create(it), SimpleLookup(it.name))
        else listOf(PhpMethodLookup.create(it))
      }
    }
    else {
      // Named classes contribute only computed methods, each given priority 1.0 to rank them above
      // default-priority items.
      components.getComputedMethods(pc).map { PrioritizedLookupElement.withPriority(SimpleLookup(it), 1.0) }
    }
  }

  override fun goToThisFieldDeclaration(settings: LaravelIdeaSettings, bladeFile: PsiFile, fieldName: String): List<PsiElement> {
    val pc = components.findComponentClassFromFile(bladeFile) ?: return emptyList()
    return if (pc.name.isEmpty()) {
      // A field takes precedence over a method with the same name; the early returns leave the
      // lambda and skip the later lookups.
      pc.findFieldByName(fieldName, false)?.let { return listOf(it) }
      pc.findMethodByName(fieldName)?.let { return listOf(it) }
      emptyList()
    }
    else {
      // Only methods declared on the class itself are considered, and only computed ones resolve;
      // anything else gives an empty list.
      val method = pc.findOwnMethodByName(fieldName) ?: return emptyList()
      if (components.isComputedMethod(method)) listOf(method) else emptyList()
    }
  }

  override val metadataUpdater: MetadataUpdater<*> get() = components

  /**
   * Same computed-method lookups as the named branch of getThisFields, but for a class supplied
   * directly instead of one resolved from a Blade file.
   */
  fun getAdditionalThisFields(phpClass: PhpClass): Collection<LookupElement> =
    components.getComputedMethods(phpClass).map { PrioritizedLookupElement.withPriority(SimpleLookup(it), 1.0) }

  /**
   * True when the class extends componentClass, directly or through a parent.
   */
  fun isComponentClass(phpClass: PhpClass) = phpClass.isExtends(componentClass)

  companion object {
    val componentClass = Fqn("\\Livewire\\Component")

    const val fileEmoji = "⚡"
    const val STYLE_KEBAB_CASE = "kebabCase"
    const val STYLE_AS_IS = "asIs"

    // Can return null; on success it assigns project on every call, which components relies on for
    // its first initialisation.
    fun getInstance(project: Project): LivewireSettings? =
      project.getService(LivewireSettings::class.java)?.also { it.project = project }
  }
}
