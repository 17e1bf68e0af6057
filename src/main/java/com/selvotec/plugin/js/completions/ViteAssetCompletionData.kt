/*
 * Collects Vite asset paths for string completion and resolves a chosen path back to a project
 * file for navigation. getStrings merges several sources into one set, so duplicates collapse:
 * "build" keys from manifest.json, the input entries of the first argument of the laravel call in
 * vite.config.js, files under its assets entries, and files under directories from JsSettings.
 * Both the assets entries and the settings directories are expanded through getDirectoryFiles into
 * project paths. Navigation tries the string as a project path first, then under the configured
 * public directory.
 */
package com.selvotec.plugin.js.completions

import com.intellij.lang.javascript.psi.JSArrayLiteralExpression
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.openapi.vfs.isFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.selvotec.plugin.common.completion.CommonStringCompletion
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.files.manifestFileValues.ManifestValues
import com.selvotec.plugin.files.path.RecursiveFileTraverser
import com.selvotec.plugin.js.JsSettings
import com.lorlalin.plugin_pack.nullize

object ViteAssetCompletionData: CompletionData {
    override val name = "Vite asset"

    override fun getGotoTargets(s: String, context: CompletionContext) : List<PsiElement>?
        = getGotoTargets(s, context.settings)
    override fun getStrings(context: CompletionContext): List<CompletionString>
        = getStrings(context.settings)

    val completion = CommonStringCompletion(this)

    @Suppress("MemberVisibilityCanBePrivate")
    fun getGotoTargets(s: String, settings: LaravelIdeaSettings): List<PsiElement>? {
        // The plain project path wins; only if it is missing is the public directory prefixed, so
        // "build/app.js" becomes "<publicDirectory>/build/app.js". Null means there is no target.
        settings.getProjectPsiFile(s)?.let { return listOf(it) }
        settings.getProjectPsiFile("${settings.state.publicDirectory}/$s")?.let { return listOf(it) }

        return null
    }

    private val manifestValues = ManifestValues("manifest.json")

    fun getStrings(settings: LaravelIdeaSettings): List<CompletionString> {
        // Without JsSettings the result is empty, manifest keys included.
        val jsSettings = JsSettings.getInstance(settings.project) ?: return emptyList()

        val result = mutableSetOf<String>()

        // Only manifest entries whose path is "build" count, and their keys are the suggestions.
        manifestValues.getAllKeys(settings.project)
            .filter { it.path == "build" }
            .map { it.key }
            .let { result.addAll(it) }

        // Nothing from vite.config.js is added when the file or the laravel call is absent, or the
        // call has no arguments.
        getLaravelFirstArgument(settings)?.let {
            result.addAll(getInputValues(it))
            result.addAll(getAssetsValues(it, settings))
        }

        result.addAll(getFromPluginConfigDirectories(settings, jsSettings))

        return result.map { CompletionString(it) }
    }

    private fun getInputValues(firstArgument: PsiElement): Set<String> {
        // An array argument is the input list itself, and an object must carry an "input"
        // property. Any other shape yields nothing.
        when (firstArgument) {
            is JSArrayLiteralExpression -> return firstArgument.getAllLiteralValues().keys
            is JSObjectLiteralExpression -> return firstArgument.findProperty("input")?.value?.getAllLiteralValues()?.keys
                ?: emptySet()
        }

        return emptySet()
    }

    private fun getAssetsValues(firstArgument: PsiElement, settings: LaravelIdeaSettings): List<String> {
        if (firstArgument !is JSObjectLiteralExpression) {
            return emptyList()
        }

        val assets = firstArgument.findProperty("assets")?.value?.getAllLiteralValues()?.keys ?: return emptyList()

        return assets.flatMap { asset ->
            // Drop the glob part and list the files under its base directory
            val wildcardIndex = asset.indexOf('*')
            val basePath = if (wildcardIndex == -1) {
                asset
            } else {
                asset.substring(0, wildcardIndex).trimEnd('/')
            }

            // A pattern that starts with '*' leaves an empty base and contributes nothing.
            basePath.takeIf { it.isNotEmpty() }?.let { getDirectoryFiles(settings, it) } ?: emptyList()
        }
    }

    private fun getDirectoryFiles(settings: LaravelIdeaSettings, basePath: String): List<String> {
        val file = settings.getProjectFile(basePath) ?: return emptyList<String>()

        // A single file yields its own project path. A directory is walked recursively, only files
        // are kept, and entries without a project path are dropped.
        if (file.isFile) {
            settings.getInProjectPath(file)?.let { return listOf(it) }

            return emptyList()
        }

        return RecursiveFileTraverser.INSTANCE.getFiles(file, settings)
            .filter { it.isFile }
            .mapNotNull { settings.getInProjectPath(it).nullize() }
    }

    private fun getLaravelFirstArgument(settings: LaravelIdeaSettings): PsiElement? {
        val file = settings.getProjectFile("vite.config.js")
            ?.let { PsiManager.getInstance(settings.project).findFile(it) } ?: return null

        // Matches the first call whose callee starts with the leaf text "laravel", as in
        // laravel({...}) or laravel([...]).
        val laravelFunction = PsiTreeUtil.findChildrenOfType(file, JSCallExpression::class.java)
            .firstOrNull { (it.methodExpression?.firstChild as? LeafPsiElement)?.text == "laravel" } ?: return null

        return laravelFunction.arguments.firstOrNull()
    }

    /**
     * A literal gives one entry, or none if it has no string value. Any other element collects
     * every string literal nested below it, keyed by value, and toMap keeps the last literal for a
     * repeated value.
     */
    private fun PsiElement.getAllLiteralValues(): Map<String, JSLiteralExpression> {
        if (this is JSLiteralExpression) {
            return stringValue?.let { mapOf(it to this) } ?: emptyMap()
        }

        return PsiTreeUtil.findChildrenOfType(this, JSLiteralExpression::class.java)
            .filter { it.isStringLiteral }
            .mapNotNull { expr ->
                expr.stringValue?.let { it to expr }
            }
            .toMap()
    }

    private fun getFromPluginConfigDirectories(settings: LaravelIdeaSettings, jsSettings: JsSettings): List<String> {
        // Each directory configured in JsSettings is expanded like an assets base path.
        return jsSettings.getViteDirectories_2().flatMap { getDirectoryFiles(settings, it) }
    }
}
