/*
 * Action that strips PhpDocs from the project's own Eloquent models. A dialog first chooses
 * between removing only the generated region and deleting the whole doc comment. The model list is
 * collected first, then edited inside one write command named "Remove Model PhpDocs".
 */
package com.selvotec.plugin.helperCodeGeneration.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.selvotec.plugin.common.helpers.getAllEloquentModels
import com.selvotec.plugin.common.helpers.isNotInVendor
import com.selvotec.plugin.common.helpers.isRealAndNotStub
import com.selvotec.plugin.common.threading.runWriteCommand
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.eloquent.removeGeneratedRegion
import com.selvotec.plugin.helperCodeGeneration.ui.RemoveModelPhpDocsDialog

class RemoveModelPhpDocsAction : BaseHelperCodeAction() {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // A null answer from the dialog cancels the action before any model lookup or edit.
        val onlyRemoveGenerated = RemoveModelPhpDocsDialog(project).askIfOnlyRemoveGenerated() ?: return

        val settings = LaravelIdeaSettings.getInstance(project)
        // Keeps only models outside vendor code that are real, not stubs, so library classes are
        // left untouched.
        val projectModels = settings.phpIndex.getAllEloquentModels()
            .filter { it.isNotInVendor(settings) && it.isRealAndNotStub() }

        runWriteCommand(project, "Remove Model PhpDocs") {
            projectModels.forEach {
                // Classes found before the write command may have become invalid since, so they
                // are skipped instead of edited.
                if (!it.isValid) {
                    return@forEach
                }
                // True removes only the generated region; false deletes the entire doc comment,
                // including hand-written parts.
                if (onlyRemoveGenerated) {
                    it.removeGeneratedRegion()
                } else {
                    it.docComment?.delete()
                }
            }
        }
    }
}
