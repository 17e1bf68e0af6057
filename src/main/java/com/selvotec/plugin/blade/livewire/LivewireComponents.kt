/*
 * Resolves Livewire components for Blade tooling: it turns a component name, optionally written as
 * "namespace::name", into its PHP class and view files, and finds the component class behind a
 * Blade, PHP or JavaScript file. Component roots are fetched through the MetadataUpdater machinery
 * and cached in one field that every name lookup reads through the roots getter. Once a class is
 * found, its public fields and the string keys returned by its own with() method are merged into
 * one parameter list. That list feeds the variable, model and type lookups.
 */
package com.selvotec.plugin.blade.livewire

import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.blade.BladeLanguage
import com.jetbrains.php.blade.psi.BladeFileImpl
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.components.tags.LivewireComponentTag
import com.selvotec.plugin.blade.getAllPhpFiles
import com.selvotec.plugin.blade.livewire.completion.componentParts.LivewireComponentClassParameters
import com.selvotec.plugin.blade.livewire.models.LivewireComponentRoots
import com.selvotec.plugin.blade.livewire.models.LivewireComponentRootsFetch
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.helpers.getPublicMethods
import com.selvotec.plugin.common.helpers.getRecursiveFirstReturningArrayExpression
import com.selvotec.plugin.common.helpers.getStringKeyValuesWithElements
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.metadata.MetadataUpdater
import com.lorlalin.plugin_pack.strings.getAllAfter
import com.lorlalin.plugin_pack.strings.getAllBefore

class LivewireComponents(
    private val settings: LaravelIdeaSettings,
    private val livewireSettings: LivewireSettings,
): MetadataUpdater<LivewireComponentRoots>(settings) {
    /**
     * Null until the first fetch; each updateMetadata call replaces it with the newly fetched
     * roots.
     */
    private var cachedRoots: LivewireComponentRoots? = null

    override val processName: String get() {
        return "Fetching Livewire component paths"
    }

    /**
     * Runs the fetch under the instance lock, so concurrent updates run one at a time and the last
     * one to finish is what the cache keeps; the same object is returned and cached.
     */
    override fun updateMetadata(): LivewireComponentRoots {
        synchronized(this) {
            return LivewireComponentRootsFetch.getRoots(settings, livewireSettings).also {
                cachedRoots = it
            }
        }
    }

    /**
     * Lazily fetches on first access, then serves the cached roots until updateMetadata runs
     * again.
     */
    val roots: LivewireComponentRoots get() {
        return cachedRoots ?: updateMetadata()
    }

    fun getComponentSources(name: String): List<PsiElement> {
        // A name containing "::" is split by the string helpers into a namespace before it and a
        // component name after it; any other name is looked up in the empty namespace.
        val (namespace, componentName) = if (name.contains("::")) {
            getAllBefore(name, "::") to getAllAfter(name, "::")
        } else {
            "" to name
        }

        val componentSources = roots.getComponentSources(namespace, componentName)
        // View files are only added when gotoViews is on and the lookup produced exactly one
        // source, so ambiguous or empty results are returned untouched.
        if (!livewireSettings.gotoViews) {
            return componentSources
        }
        if (componentSources.size != 1) {
            return componentSources
        }

        // Only a PhpClass source gets views appended; a file source is returned as is.
        val pc = componentSources.first() as? PhpClass
        if (pc != null) {
            val destination =
                getComponentViewFiles(pc).ifEmpty { null }
            if (destination != null) {
                return componentSources + destination
            }

            // With the v4 structure there is no name-based view fallback.
            if (livewireSettings.livewireVersion.hasV4Structure()) {
                return componentSources
            }

            // Tries the view "livewire.<name>" and then "livewire.<name>.index", using the full
            // name as given, namespace included.
            val componentViewByName = getComponentViewByName(name)
            if (componentViewByName != null) {
                return componentSources + componentViewByName
            }
        }

        return componentSources
    }

    private fun getComponentViewFiles(element: PsiElement): List<PsiFile> {
        return this.settings.moduleSystem.projectViews.getAllViewsUsedInFile(element.containingFile ?: return emptyList())
    }

    val componentNames: List<String> get() {
        val components = roots.getAllComponents()

        // Built-in global slot component
        return components + if (livewireSettings.livewireVersion.hasSlots()) {
            listOf("slot")
        } else {
            emptyList()
        }
    }

    fun getComponentParameters(name: String): BladeComponentParameters? {
        // The built-in slot is answered before any source lookup.
        if (name == "slot" && livewireSettings.livewireVersion.hasSlots()) {
            return LivewireSlotParameters()
        }

        val sources = this.getComponentSources(name).ifEmpty { null } ?: return null
        // Source priority: first PhpClass source; else the Livewire subclass inside the first PHP
        // file; else the first Livewire subclass found in the PHP files of the first Blade source.
        // A PHP file without such a class still falls through to the Blade step.
        val componentClassSource = sources.filterIsInstance<PhpClass>().firstOrNull() ?: sources.filterIsInstance<PhpFile>()
            .firstOrNull()?.let {
            findComponentClassInFile(it)
        } ?: sources.filterIsInstance<BladeFileImpl>()
            .firstOrNull()?.getAllPhpFiles()?.firstNotNullOfOrNull {
            findComponentClassInFile(it)
        } ?: return null

        return getComponentClassParameters(componentClassSource)
    }

    /**
     * Walks the file's PSI tree and returns the first class that extends
     * LivewireSettings.componentClass, or null if none does.
     */
    private fun findComponentClassInFile(file: PhpFile): PhpClass? {
        return PsiTreeUtil.findChildrenOfType(file, PhpClass::class.java).firstOrNull {
            it.isExtends(LivewireSettings.componentClass)
        }
    }

    fun findComponentClassFromFile(file: PsiFile, getViewName: (() -> String)? = null): PhpClass? {
        when (file) {
            is BladeFileImpl -> {
                // A Blade file is checked first through its PHP files, then through a sibling PHP
                // file, e.g. "counter.blade.php" becomes "counter.php".
                file.getAllPhpFiles().firstNotNullOfOrNull { findComponentClassInFile(it) }
                    ?.let { return it }

                val phpFileName = file.name.replace(".blade.php", ".php")
                (file.parent?.findFile(phpFileName) as? PhpFile)?.let { findComponentClassInFile(it) }?.let {
                    return it
                }
            }
            is PhpFile -> {
                findComponentClassInFile(file)?.let { return it }
            }
            is JSFile -> {
                // For a JavaScript file the top-level file from InjectedLanguageManager is checked
                // for a Blade view; if one exists, its recursive result is returned even when it
                // is null, so the ".js" to ".php" sibling check only runs when there is no Blade
                // view.
                InjectedLanguageManager.getInstance(file.project).getTopLevelFile(file).viewProvider.getPsi(
                    BladeLanguage.INSTANCE
                ).let { it as? BladeFileImpl }?.let { return findComponentClassFromFile(it, getViewName) }

                val phpFileName = file.name.replace(".js", ".php")
                (file.parent?.findFile(phpFileName) as? PhpFile)?.let { findComponentClassInFile(it) }?.let {
                    return it
                }
            }
        }

        // A name from the callback takes precedence over one derived from the virtual file; with
        // neither, the lookup ends with null.
        val viewName = getViewName?.invoke() ?: file.virtualFile?.let {
            settings.moduleSystem.projectViews.getViewName(it)
        } ?: return null

        return guessLivewireComponentClassByViewName(viewName)
    }

    fun getComponentClassParameters(phpClass: PhpClass): LivewireComponentClassParameters {
        return LivewireComponentClassParameters(phpClass)
    }

    fun getComponentPropertiesForFile(bladeFile: PsiFile, viewName: String): Map<String, PsiElement> {
        val phpClass = findComponentClassFromFile(bladeFile) { viewName } ?: return emptyMap()
        // toMap keeps the last pair per key, so with() keys override same-named fields, and "this"
        // always maps to the class.
        return (getAllClassParameters(phpClass).map {
            it.name to it.element
        } + listOf("this" to phpClass)).toMap()
    }

    fun getComponentModelsForFile(bladeFile: PsiFile): Map<String, PsiElement> {
        val phpClass = findComponentClassFromFile(bladeFile) ?: return emptyMap()
        return getComponentModelsByClass(phpClass)
    }

    /**
     * Array values are expanded one level: a field $filters = ['status' => 'open'] yields
     * "filters.status" and "filters".
     */
    fun getComponentRootModelsByClass(phpClass: PhpClass): Map<String, PsiElement> {
        val result = mutableListOf<Pair<String, PsiElement>>()

        for (param in getAllClassParameters(phpClass)) {
            val fieldName = param.name
            val parameterElement = param.valueElement

            if (parameterElement is ArrayCreationExpression) {
                val map = parameterElement.getStringKeyValuesWithElements()
                result.addAll(
                    map.map { (key, value) ->
                        "$fieldName.$key" to value.element
                    } + listOf(fieldName to param.element)
                )
            } else {
                result.add(fieldName to param.element)
            }
        }

        return result.toMap()
    }

    /**
     * Same as the root models, except that a typed non-array parameter is also expanded into the
     * public non-constant fields of its class, e.g. a parameter "user" of type \Foo\User with
     * public $name yields "user.name" and "user".
     */
    private fun getComponentModelsByClass(phpClass: PhpClass): Map<String, PsiElement> {
        val index = settings.phpIndex
        val result = mutableListOf<Pair<String, PsiElement>>()

        for (param in getAllClassParameters(phpClass)) {
            val fieldName = param.name
            val parameterElement = param.valueElement

            if (parameterElement is ArrayCreationExpression) {
                val map = parameterElement.getStringKeyValuesWithElements()
                result.addAll(
                    map.map { (key, value) ->
                        "$fieldName.$key" to value.element
                    } + listOf(fieldName to param.element)
                )
            } else {
                val type = param.type
                if (type == null) {
                    result.add(fieldName to param.element)
                    continue
                }

                // Only names starting with a backslash count, so a parameter with no such
                // converted type keeps just its plain entry.
                val fqn = type.getConvertedTypes(phpClass.project)?.firstOrNull {
                    it.startsWith("\\")
                }

                if (fqn == null) {
                    result.add(fieldName to param.element)
                    continue
                }

                // Fields of every class indexed under that FQN are merged, and distinctBy keeps
                // the first field per name.
                val fields = index.getClassesByFQN(fqn).flatMap {
                    it.fields
                }.filter {
                    it.modifier.isPublic && !it.isConstant
                }.distinctBy { it.name }
                result.addAll(
                    fields.map {
                        "$fieldName.${it.name}" to it
                    } + listOf(fieldName to param.element)
                )
            }
        }

        return result.toMap()
    }

    fun getComponentMethodsByClass(phpClass: PhpClass): Map<String, Method> {
        // associateBy keeps the last method when two public methods share a name.
        return phpClass.getPublicMethods().associateBy { it.name }
    }

    fun getParameterType(bladeFile: PsiFile, parameterName: String): PhpType? {
        val phpClass = findComponentClassFromFile(bladeFile) ?: return null
        // Lookup order: "this" resolves to the class FQN only for a named class, then a field,
        // then a method's local type, and last a with() key.
        if (parameterName == "this" && phpClass.name.isNotEmpty()) {
            return PhpType().add(phpClass.fqn)
        }

        phpClass.findFieldByName(parameterName, false)?.type?.let {
            return it
        }
        phpClass.findMethodByName(parameterName)?.getLocalType(true)?.let {
            return it
        }

        return getWithMethodParameters(phpClass).firstOrNull { it.name == parameterName }?.type
    }

    private fun getAllClassParameters(phpClass: PhpClass) : List<ComponentParameter> {
        return getFieldParameters(phpClass) + getWithMethodParameters(phpClass)
    }

    /**
     * Excludes non-public fields, constants, "id" and "redirectTo"; the field itself serves as
     * both the navigation element and the type source, and its default value is what gets
     * inspected for arrays.
     */
    private fun getFieldParameters(phpClass: PhpClass) : List<ComponentParameter> {
        return phpClass.fields.filter {
            it.modifier.isPublic && !it.isConstant && it.name != "id" && it.name != "redirectTo"
        }.map { ComponentParameter(it.name, it, it.defaultValue, it) }
    }

    private fun getWithMethodParameters(phpClass: PhpClass) : List<ComponentParameter> {
        // Only a with() declared in the class itself is read; entries without a string key are
        // dropped, and each entry's value serves as both value and type source.
        val withMethod = phpClass.findOwnMethodByName("with") ?: return emptyList()
        val arrayCreationExpression = withMethod.getRecursiveFirstReturningArrayExpression() ?: return emptyList()
        return arrayCreationExpression.hashElements.mapNotNull { element ->
            val name = element.key?.getStringValue()?.value ?: return@mapNotNull null

            ComponentParameter(
                name,
                element,
                element.value,
                element.value,
            )
        }
    }

    /**
     * The prefix comes from the "createLivewireComponent.view" option; with prefix "livewire." the
     * view "livewire.counter" is looked up as "counter" in the empty namespace. A missing option,
     * a missing value or an unmatched prefix gives null.
     */
    private fun guessLivewireComponentClassByViewName(viewName: String): PhpClass? {
        val option = settings.getCodeGenerationSettings("createLivewireComponent")?.options?.firstOrNull {
            it.id == "createLivewireComponent.view"
        } ?: return null

        val prefix = option.getCurrentValue(settings) ?: return null
        if (!viewName.startsWith(prefix)) {
            return null
        }

        return roots.getComponentSources("", viewName.removePrefix(prefix)).filterIsInstance<PhpClass>().firstOrNull()
    }

    private fun getComponentViewByName(name: String): PsiFile? {
        return tryToFindComponentViewByName(name) ?: tryToFindComponentViewByName("$name.index")
    }

    private fun getComponentNameFromFqn(fqn: String): String? {
        return roots.getComponentNameFromFqn(fqn)
    }

    fun getComponentTagFromFqn(fqn: String): LivewireComponentTag? {
        return getComponentNameFromFqn(fqn)?.let {
            // A trailing ".index" is dropped, so a component named "users.index" gets the tag name
            // "users".
            LivewireComponentTag(this.livewireSettings.componentNamespace, it.removeSuffix(".index"))
        }
    }

    /**
     * Returns at most one entry, formatted as "<componentNamespace>:<name>".
     */
    fun getComponentTagFromViewFile(viewPath: String): List<String> {
        val name = roots.getComponentNameFromViewFile(viewPath)
        if (name != null) {
            return listOf("${this.livewireSettings.componentNamespace}:$name")
        }

        return emptyList()
    }

    /**
     * Uses the settings passed in rather than the field; if the class file uses no views, falls
     * back to the view derived from the component name of the class FQN.
     */
    fun getComponentViews(phpClass: PhpClass, settings: LaravelIdeaSettings): List<PsiFile> {
        val views: List<PsiFile> = settings.moduleSystem.projectViews.getAllViewsUsedInFile(
            phpClass.containingFile ?: return emptyList()
        )

        if (views.isEmpty()) {
            return listOfNotNull(getViewByClassFqn(phpClass.fqn))
        }

        return views
    }

    private fun getViewByClassFqn(fqn: String): PsiFile? {
        return getComponentViewByName(getComponentNameFromFqn(fqn) ?: return null)
    }

    fun getComputedMethods(phpClass: PhpClass): Collection<String> {
        return phpClass.methods.mapNotNull {
            if (isComputedMethod(it)) {
                it.name
            } else {
                null
            }
        }
    }

    /**
     * Matches any attribute whose FQN ends in "Computed", regardless of namespace.
     */
    fun isComputedMethod(method: Method): Boolean {
        return method.attributes.any {
            it.fqn?.endsWith("Computed") == true
        }
    }

    private fun tryToFindComponentViewByName(name: String): PsiFile? {
        // Component names are resolved as views under the "livewire." prefix.
        val viewFile = settings.moduleSystem.projectViews.getViewFile("livewire.$name") ?: return null
        return PsiManager.getInstance(this.settings.project).findFile(viewFile)
    }

    /**
     * Keeps apart the element used for navigation, the value checked for array literals and the
     * element the type is read from.
     */
    private class ComponentParameter(
        val name: String,
        val element: PsiElement,
        val valueElement: PsiElement?,
        val typeElement: PsiElement?,
    ) {
        val type: PhpType?
            get() {
                // Null when the type source is absent or not a PhpTypedElement.
                return (typeElement as? PhpTypedElement)?.type
            }
    }
}
