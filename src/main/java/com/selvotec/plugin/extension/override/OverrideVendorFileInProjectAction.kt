/*
 * Adds a project-view action that copies vendor view and translation files into the project as
 * overrides, or opens an override that already exists. update and actionPerformed both take the
 * single selected file and build a VendorOverrideResolver from the project's Laravel settings.
 * They hide the action or stop when the resolver yields nothing. Files go through overrideFile,
 * which can widen to the whole directory after a dialog, and directories go through
 * publishDirectory. Both end in publish, which drops already-overridden targets, writes the rest
 * in one write command and opens a single result.
 */
package com.selvotec.plugin.extension.override

import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.LoadTextUtil
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.common.threading.runWriteCommand
import com.selvotec.plugin.extension.notifications.showNotificationInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelSettings
import com.lorlalin.plugin_pack.files.createFileWithContents
import com.lorlalin.plugin_pack.files.getOrCreateSubDirectory

/**
 * Project-view action that copies vendor view and translation files into the project
 * for override. Operates on a single vendor file, or on a whole overridable directory.
 */
class OverrideVendorFileInProjectAction : AnAction() {

    /**
     * BGT makes the platform call update on a background thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        val project = e.project
        val settings = project?.laravelSettings()
        // The selection is not read at all when the project has no Laravel settings.
        val file = settings?.let { projectViewSelectedFile(e) }

        if (settings == null || file == null) {
            e.presentation.isEnabledAndVisible = false
            return
        }

        val resolver = VendorOverrideResolver(settings)
        // Directories use the override type's icon with a fixed label; files say "Navigate" when
        // an override exists and "Override" otherwise.
        val presentation = if (file.isDirectory) {
            resolver.directoryOverrideType(file)?.let {
                it.icon to "Override Vendor Files in Project"
            }
        } else {
            resolver.resolve(file)?.let {
                val text = if (it.existingOverride != null) "Navigate to ${it.type.label} Override"
                else "Override ${it.type.label} in Project"
                it.type.icon to text
            }
        }

        if (presentation == null) {
            e.presentation.isEnabledAndVisible = false
            return
        }

        e.presentation.isEnabledAndVisible = true
        e.presentation.icon = presentation.first
        e.presentation.text = presentation.second
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val settings = project.laravelSettings() ?: return
        val file = projectViewSelectedFile(e) ?: return
        val resolver = VendorOverrideResolver(settings)

        if (file.isDirectory) {
            publishDirectory(project, settings, resolver, file)
            return
        }

        val target = resolver.resolve(file) ?: return

        // An existing override is opened instead of being copied again.
        target.existingOverride?.let { openAndReveal(project, it); return }

        overrideFile(project, settings, resolver, target)
    }

    /**
     * Override [target], and — when it sits in a directory that also holds other overridable
     * files — ask whether to override just this file or every overridable file in that directory.
     */
    private fun overrideFile(
        project: Project,
        settings: LaravelIdeaSettings,
        resolver: VendorOverrideResolver,
        target: VendorOverrideTarget,
    ) {
        // A file with no parent directory is published alone.
        val parent = target.sourceFile.parent ?: run {
            publish(project, settings, listOf(target), target)
            return
        }

        val directoryTargets = resolver.resolveDirectory(parent)
        // A directory yielding at most one target skips the question.
        if (directoryTargets.size <= 1) {
            publish(project, settings, listOf(target), target)
            return
        }

        // YES maps to "This File" and NO to "Whole Directory"; cancel or closing the dialog does
        // nothing, and only the whole-directory path shows a summary notification.
        when (askFileOrDirectory(project, target, parent.name, directoryTargets.size)) {
            Messages.YES -> publish(project, settings, listOf(target), target)
            Messages.NO -> publish(project, settings, directoryTargets, target, notify = true)
            else -> Unit // cancelled
        }
    }

    /** Override every overridable file in a directory (from the Project View), after confirmation. */
    private fun publishDirectory(
        project: Project,
        settings: LaravelIdeaSettings,
        resolver: VendorOverrideResolver,
        directory: VirtualFile,
    ) {
        val targets = resolver.resolveDirectory(directory)
        if (targets.isEmpty()) {
            showNotificationInfo(project, "Override in Project", "No overridable views or translations in '${directory.name}'")
            return
        }

        // This count only feeds the confirmation text; publish counts again on its own.
        val skipped = targets.count { it.existingOverride != null }
        if (!confirmPublishDirectory(project, directory.name, targets.size, skipped)) return

        // The first target is the one opened afterwards.
        publish(project, settings, targets, targets.first(), notify = true)
    }

    /** Override the [targets]; open [openOverrideOf]'s override once created. */
    private fun publish(
        project: Project,
        settings: LaravelIdeaSettings,
        targets: List<VendorOverrideTarget>,
        openOverrideOf: VendorOverrideTarget,
        notify: Boolean = false,
    ) {
        // For example, 5 targets with 2 existing overrides give 3 to write and skipped = 2.
        val toPublish = targets.filter { it.existingOverride == null }
        val skipped = targets.size - toPublish.size

        // When everything already exists, no write command runs.
        val created = if (toPublish.isNotEmpty()) createOverrides(settings, toPublish) else emptyMap()

        // The file to open comes from the newly created map, then the existing override, then a
        // project lookup of the override path; if all are null, nothing opens.
        if (notify) {
            showNotificationInfo(project, "Override in Project", publishMessage(created.size, skipped, targets.size))
        }

        (created[openOverrideOf.overridePath] ?: openOverrideOf.existingOverride
            ?: settings.getProjectFile(openOverrideOf.overridePath))?.let { openAndReveal(project, it) }
    }

    /** Copy each target to its override path. Returns the created override files keyed by path. */
    private fun createOverrides(
        settings: LaravelIdeaSettings,
        targets: List<VendorOverrideTarget>,
    ): Map<String, VirtualFile> {
        // Declared as var so the command block can assign it; it stays empty when the root
        // directory is unavailable.
        var created = emptyMap<String, VirtualFile>()
        runWriteCommand(settings.project, "Override Vendor Files") {
            val rootDir = settings.rootPsiDirectory ?: return@runWriteCommand
            // Targets whose file creation returns null are dropped, so the map can be smaller than
            // the list; keys are override paths.
            created = targets.mapNotNull { target ->
                val contents = LoadTextUtil.loadText(target.sourceFile).toString()
                val targetDir = rootDir.getOrCreateSubDirectory(target.overrideDirPath)
                val created = targetDir.createFileWithContents(target.fileName, contents, PlainTextLanguage.INSTANCE, false)
                created?.virtualFile?.let { target.overridePath to it }
            }.toMap()
        }
        return created
    }

    /**
     * published counts files actually created, so it can be lower than total minus skipped; for
     * example, total 4 with skipped 4 gives "All 4 file(s) already overridden".
     */
    private fun publishMessage(published: Int, skipped: Int, total: Int): String = when {
        skipped == total -> "All $total file(s) already overridden"
        skipped > 0 -> "Published $published file(s); $skipped already existed"
        else -> "Published $published file(s)"
    }

    private fun askFileOrDirectory(project: Project, target: VendorOverrideTarget, directoryName: String, count: Int): Int {
        return MessageDialogBuilder.yesNoCancel(
            "Override ${target.type.label} in Project",
            "Override only this file, or all $count overridable files in '$directoryName'?",
        )
            .yesText("This File")
            .noText("Whole Directory")
            .cancelText("Cancel")
            .show(project)
    }

    private fun confirmPublishDirectory(project: Project, directoryName: String, total: Int, skipped: Int): Boolean {
        val message = buildString {
            append("Override $total overridable files from '$directoryName'?")
            // The skip note is added only when some files already exist; ask returns true only for
            // the Publish button.
            if (skipped > 0) append("\n\n$skipped already exist and will be skipped.")
        }
        return MessageDialogBuilder.okCancel("Override in Project", message)
            .yesText("Publish")
            .ask(project)
    }

    private fun openAndReveal(project: Project, file: VirtualFile) {
        FileEditorManager.getInstance(project).openFile(file, true)
        // Selects the file in the Project View without requesting focus, so the opened editor
        // keeps it.
        ProjectView.getInstance(project).select(null, file, false)
    }

    private fun projectViewSelectedFile(e: AnActionEvent): VirtualFile? {
        val files = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY)
        // A multi-selection returns null, which hides the action in update and makes
        // actionPerformed stop.
        if (files != null && files.size > 1) return null
        return e.getData(CommonDataKeys.VIRTUAL_FILE)
    }
}
