/*
 * Answers variable questions for Blade templates by running a BladeVariablesCollector over the
 * Blade file behind a given element or file. A callback filters or gathers what the collector
 * reports: the variable name, its element, whether it is a declaration, and an offset. Injected
 * elements and plain files are first mapped to the Blade PSI of their view provider. Each entry
 * point returns null or an empty result when that PSI is not a BladeFileImpl. Only
 * getAllViewVariables caches its result, with the Blade file as the cache dependency.
 */
package com.selvotec.plugin.blade.variables

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValueProvider
import com.jetbrains.php.blade.BladeLanguage
import com.jetbrains.php.blade.html.BladeHTMLLanguage
import com.jetbrains.php.blade.psi.BladeFileImpl
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable
import com.jetbrains.php.lang.psi.elements.Variable
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.eloquent.EloquentSpecificClasses

/**
 * Per-file cache of ViewVariables, filled by getAllViewVariables.
 */
private val bladeVariablesCache = PsiElementCache<ViewVariables>("selvotec.blade_non_declared_variables")

fun getVariableType(variable: Variable, injectionHost: PsiElement): PhpType? {
    val bladeFile = getHostBladeFileForInjectedIfExists(injectionHost) ?: return null
    val type = PhpType()
    val name = variable.name
    // Merges the types of every occurrence with a matching name, so several assignments yield a
    // union type.
    BladeVariablesCollector { variableName, e, _, _ ->
        if (variableName == name) {
            type.add(BladeVariablesCollector.getVariableTypeFromElement(e, PhpType.EMPTY, variable))
        }
    }.collectFromBladeFile(bladeFile)
    // An empty union is returned as null.
    return if (type.isEmpty()) null else type
}

fun getVariableTypeFromProps(variableName: String, bladeFile: BladeFileImpl, defaultType: PhpType): PhpType? {
    val type = PhpType()
    BladeVariablesCollector { name, e, _, _ ->
        if (name == variableName && BladeVariablesCollector.isElementFromProps(e)) {
            type.add(BladeVariablesCollector.getVariableTypeFromArrayHash(e, defaultType))
        }
    }.collectFromBladeFile(bladeFile)

    // If a prop's type includes the Eloquent Collection, the first array type is mapped to its
    // specific collection class and added once, e.g. \App\User[] gives \App\User.
    if (type.types.contains("\\Illuminate\\Database\\Eloquent\\Collection")) {
        // Add the collection class matching the first array element type
        val arrayType = type.types.find { it.endsWith("[]") }?.removeSuffix("[]")
        if (arrayType != null) {
            val collectionFqn = EloquentSpecificClasses.getCollectionFqn(arrayType)

            return if (!type.types.contains(collectionFqn)) type.add(collectionFqn) else type
        }
    }

    return if (type.isEmpty()) null else type
}

/**
 * Gathers the names treated as already available: declarations, PhpDoc variable tags and props
 * entries.
 */
fun getPreviousVariableNames(host: PsiElement): Set<String> {
    val bladeFile = getHostBladeFileForInjectedIfExists(host) ?: return emptySet()
    val name = mutableSetOf<String>()
    BladeVariablesCollector { variableName, e, isDeclaration, _ ->
        if (isDeclaration || e is PhpDocVariable || BladeVariablesCollector.isElementFromProps(e)) {
            name.add(variableName)
        }
    }.collectFromBladeFile(bladeFile)

    return name
}

fun PsiFile.getAllViewVariables(): ViewVariables {
    val bladeFile = getHostBladeFileForFile(this) ?: return ViewVariables.EMPTY
    // The lambda runs only on a cache miss, and its result depends on bladeFile so edits to that
    // file cause a recompute.
    return bladeVariablesCache.getCachedValue(bladeFile) {
        val declaredVars = mutableSetOf<String>()
        val variables = mutableSetOf<String>()
        BladeVariablesCollector { variableName, _, isDeclaration, _ ->
            if (isDeclaration) {
                declaredVars += variableName
            } else {
                variables += variableName
            }
        }.collectFromBladeFile(bladeFile)
        // A name that is both used and declared counts as declared, e.g. uses {a, b} with
        // declarations {b} give nonDeclared {a}.
        val result = ViewVariables(nonDeclared = variables.filterNot { declaredVars.contains(it) }.toSet(), declared = declaredVars)

        CachedValueProvider.Result.create(result, bladeFile)
    }
}

fun getVariableElement(file: PsiFile, variableName: String): PsiElement? {
    val bladeFile = getHostBladeFileForFile(file) ?: return null
    var element: PsiElement? = null
    BladeVariablesCollector { name, e, _, _ ->
        if (name == variableName) {
            // Keeps the first match in collector order and ignores later ones.
            if (element == null) {
                element = e
            }
        }
    }.collectFromBladeFile(bladeFile)
    return element
}

fun getAllNonDeclaredVariablesInSelected(file: PsiFile, selectedStart: Int, selectedEnd: Int): Map<String, PsiElement> {
    val bladeFile = getHostBladeFileForFile(file) ?: return emptyMap()
    val declaredVars = mutableMapOf<String, PsiElement>()
    val nonDeclaredVars = mutableMapOf<String, PsiElement>()
    // Records only occurrences whose offset lies in the half-open range [selectedStart,
    // selectedEnd); putIfAbsent keeps the first element for each name.
    val bladeVariablesCollector = BladeVariablesCollector(true) { variableName, e, isDeclaration, offset ->
        if (selectedStart <= offset && offset < selectedEnd) {
            if (isDeclaration) {
                declaredVars.putIfAbsent(variableName, e)
            } else {
                nonDeclaredVars.putIfAbsent(variableName, e)
            }
        }
    }

    bladeVariablesCollector.collectFromBladeFile(bladeFile)
    // Attribute values are scanned in the Blade HTML PSI tree, feeding the same callback and maps.
    bladeFile.viewProvider.getPsi(BladeHTMLLanguage.INSTANCE)?.let { bladeVariablesCollector.collectFromXmlAttributeValues(it) }

    // Drops names declared inside the selection, e.g. a selection that uses $x and $y and declares
    // $y returns only x.
    return nonDeclaredVars.filterKeys { !declaredVars.containsKey(it) }
}

private fun getHostBladeFileForInjectedIfExists(injectionHost: PsiElement): BladeFileImpl? {
    val containingFile = injectionHost.containingFile
    return getHostBladeFileForFile(containingFile)
}

/**
 * Returns null when the view provider has no Blade PSI or that PSI is of another type.
 */
private fun getHostBladeFileForFile(file: PsiFile): BladeFileImpl? {
    val psi = file.viewProvider.getPsi(BladeLanguage.INSTANCE)
    return psi as? BladeFileImpl
}
