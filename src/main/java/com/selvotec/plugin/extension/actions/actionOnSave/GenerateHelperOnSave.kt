/*
 * Save hook that regenerates Laravel helper code after documents are saved, but only when the
 * Actions on Save entry is enabled and at least one saved document is a PHP file.
 */
package com.selvotec.plugin.extension.actions.actionOnSave

import com.intellij.ide.actionsOnSave.impl.ActionsOnSaveFileDocumentManagerListener
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.HelperCodeGeneration

class GenerateHelperOnSave : ActionsOnSaveFileDocumentManagerListener.ActionOnSave() {

    override fun isEnabledForProject(project: Project): Boolean {
        return GenerateActionOnSaveInfo.isEnabled(project)
    }

    override fun processDocuments(project: Project, documents: Array<out Document>) {
        val psiManager = PsiDocumentManager.getInstance(project)

        // Saving only non-PHP files skips generation.
        if (!documents.any { psiManager.getPsiFile(it) is PhpFile }) {
            return
        }

        // Generation waits until indexing is finished and runs once per save batch, however many
        // PHP files were saved.
        DumbService.getInstance(project).smartInvokeLater {
            HelperCodeGeneration().runSilentlyIfPossible(LaravelIdeaSettings.getInstance(project))
        }
    }
}
