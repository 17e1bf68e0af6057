/*
 * Defines a source of translation keys rooted at a path and an optional namespace. Callers pass
 * the plugin settings and the resolved PsiDirectory, and the source then maps inner file paths to
 * key info, lists keys, and finds the declarations of a key.
 */
package com.selvotec.plugin.translation.fetching

import com.intellij.psi.PsiDirectory
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.translation.models.TranslationFileInfo
import com.selvotec.plugin.translation.models.TranslationKey
import com.selvotec.plugin.translation.models.TranslationKeyDeclaration
import com.selvotec.plugin.translation.models.TranslationKeyValue

interface TranslationDirectory {

    val path: String

    val namespace: String

    fun getFileInfo(innerPath: String): TranslationFileInfo?

    fun getKeys(settings: LaravelIdeaSettings, directory: PsiDirectory): List<TranslationKeyValue>

    fun getKeyInLanguageDeclaration(
        settings: LaravelIdeaSettings,
        directory: PsiDirectory,
        key: TranslationKey,
        language: String
    ): TranslationKeyDeclaration?

    fun getKeyDeclarations(
        settings: LaravelIdeaSettings,
        directory: PsiDirectory,
        key: TranslationKey
    ): List<TranslationKeyDeclaration>

    /**
     * In PhpTranslationDirectory, two sources match when they have the same class and path,
     * whatever their namespace.
     */
    fun isEqualByTypeAndPath(other: TranslationDirectory): Boolean

}
