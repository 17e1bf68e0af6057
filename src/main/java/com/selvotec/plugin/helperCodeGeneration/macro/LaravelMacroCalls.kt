/*
 * Keeps a map from class FQN to its macro calls. The map is replaced whole, either through
 * setCalls or by rebuilding it from the generated macro helper PHP file in a background read.
 * getMethods returns null for a class with no macros.
 */
package com.selvotec.plugin.helperCodeGeneration.macro

import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.selvotec.plugin.common.threading.runReadInBackground
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.methods.MethodParameter
import com.lorlalin.plugin_pack.strings.clearFileName

class LaravelMacroCalls(private val settings: LaravelIdeaSettings) {
    /**
     * The map is swapped, never mutated, so a reader sees either the old map or the new one in
     * full.
     */
    private var calls: Map<String, List<CachedMacroCall>> = mapOf()

    fun setCalls(newCalls: Map<String, List<CachedMacroCall>>) {
        synchronized(this) {
            calls = newCalls
        }
    }

    fun updateFromHelperCode() {
        runReadInBackground(settings, "Updating Macro calls") {
            val macroHelperFile = settings
                .getProjectPsiFile("${clearFileName(settings.personalSettings().helperCode.directory)}/_ide_helper_macro.php")
                    // If the file is missing or is not a PHP file, the update ends and the
                    // existing calls are kept.
                    as? PhpFile ?: return@runReadInBackground

            val newCalls = PhpPsiUtil.findAllClasses(macroHelperFile).mapNotNull { clazz ->
                val fqn = clazz.fqn
                // Rebuilt entries have no return types and no search string, so their
                // getImplementingPsiElement always returns null.
                val methods = clazz.ownMethods.map {
                    CachedMacroCall(
                        classFqn = fqn,
                        methodName = it.name,
                        parameters = it.parameters.map { MethodParameter.createFromPsiParameter(it) },
                        returnTypes = listOf(),
                        functionSearchString = null
                    )
                }
                // Classes without their own methods are left out. If two classes share an FQN,
                // toMap keeps the last one.
                if (methods.isEmpty()) null else fqn to methods
            }.toMap()

            synchronized(this) {
                calls = newCalls
            }
        }
    }

    fun getMethods(classFqn: String) = calls[classFqn]
}
