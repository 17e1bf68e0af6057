/*
 * Offers the values of a JSON data file as completion strings without any navigation targets.
 */
package com.selvotec.plugin.extension.customConfig.models.completion.registrars

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.files.ProjectFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

internal class StaticStringsDataFileCompletionData(
    private val settings: LaravelIdeaSettings,
    private val filePath: String
) : CompletionData {
    /**
     * Reads the file through ProjectFile on every call and may return null.
     */
    private fun getStrings() = ProjectFile.getJsonValues(settings, filePath)

    override val name = "Static strings from data file"

    /**
     * A null read becomes an empty list.
     */
    override fun getStrings(context: CompletionContext) = getStrings()?.map { CompletionString(it) }.orEmpty()

    override fun getGotoTargets(value: String, context: CompletionContext): List<PsiElement>? = null
}
