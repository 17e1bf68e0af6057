/*
 * Saves any unsaved ide.json documents, then reloads the custom config.
 */
package com.selvotec.plugin.generation.models.settings.specialGenerations

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.psi.PsiDocumentManager
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.updateCustomConfig
import com.selvotec.plugin.generation.models.settings.GenerationAction

class UpdateIdeJsonGeneration : GenerationAction() {

    override fun run(settings: LaravelIdeaSettings, file: VirtualFile?) {
        val documentManager = PsiDocumentManager.getInstance(settings.project)
        val fileDocumentManager = FileDocumentManager.getInstance()

        // Only documents whose PSI file name is exactly "ide.json" are saved, in any directory;
        // other unsaved documents stay untouched.
        fileDocumentManager.unsavedDocuments.filter {
            documentManager.getPsiFile(it)?.name == "ide.json"
        }.forEach { fileDocumentManager.saveDocument(it) }

        // Runs after the saves, so the reload reads the edited ide.json contents.
        settings.updateCustomConfig()
    }

    override fun toString() = "Update ide.json data"
}
