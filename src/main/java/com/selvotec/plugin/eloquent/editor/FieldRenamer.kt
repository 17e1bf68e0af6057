/*
 * A suspend callback that renames a model preview field's PSI element through the platform rename
 * refactoring and then, when asked, writes a migration for the rename. A null element only shows
 * an error notification.
 */
package com.selvotec.plugin.eloquent.editor

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.refactoring.rename.RenameProcessor
import com.selvotec.plugin.common.threading.runWriteCommand
import com.selvotec.plugin.extension.notifications.showNotificationError

internal class FieldRenamer(
    private val project: Project,
    private val newName: String,
    private val makeMigration: Boolean,
    private val fields: ModelPreviewFields,
    private val field: ModelPreviewEditor.FieldData,
) : suspend (PsiElement?) -> Unit {
    override suspend fun invoke(element: PsiElement?) {
        if (element == null) {
            showNotificationError(project, "Rename failed", "Field not found")
            return
        }
        // The rename runs first without searching comments or text occurrences. The migration
        // follows inside a write command, built from the table name, field.name and newName.
        RenameProcessor(project, element, newName, false, false).run()
        if (makeMigration) {
            runWriteCommand(project, "Rename Field Migration") {
                fields.makeRenameMigration(element, fields.data.tableName, field.name, newName)
            }
        }
    }
}
