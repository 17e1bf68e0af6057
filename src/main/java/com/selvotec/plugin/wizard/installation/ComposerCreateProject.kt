/*
 * Creates a Laravel project with Composer in a temporary subdirectory of the base directory, then
 * moves it into place. install first excludes that directory from the module, then runs
 * InstallLaravelCoreTask modally and reads the outcome from a Ref the task fills in. On success it
 * copies the files into the base dir, lifts the exclusion, deletes the temporary directory and
 * points the project's Composer settings at the new composer.json. Module and file system changes
 * run inside write commands, and the VFS is refreshed after each.
 */
package com.selvotec.plugin.wizard.installation

import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ExcludeFolder
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileUtil
import com.jetbrains.php.composer.ComposerDataService
import com.jetbrains.php.composer.execution.ComposerExecution
import com.selvotec.plugin.common.threading.runWriteCommand
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import java.io.File
import kotlin.jvm.internal.Ref

class ComposerCreateProject : InstallationStep {

    override fun install(
        context: InstallationContext,
        settings: LaravelProjectGeneratorSettings,
        log: InstallationLog
    ): InstallationStepResult {
        // Without a configured Composer executable no file or module is touched and a failure is
        // returned at once.
        val composerExecution = settings.composerExecution
            ?: return InstallationStepResult.fail("Composer Execution wasn't configured!")

        val baseDirFile = File(context.baseDir.path)

        // Composer installs into a temporary directory which is later copied into the base dir
        val tempFile =
            FileUtil.findSequentNonexistentFile(baseDirFile, "composer", "");

        // Excluding the path before Composer writes into it keeps the IDE from indexing the files
        // created there.
        runWriteCommand(context.project, "Deleting temporary composer file") {
            tempFile.delete()
            excludeDir(tempFile, context.module)
            refreshVfs(context.baseDir)
        }

        // Holder the modal task writes into; the starting success value is what gets returned if
        // the task never assigns a result.
        val installationStepResult = Ref.ObjectRef<InstallationStepResult>()
        installationStepResult.element = InstallationStepResult.success("Installation wasn't started")

        // The result is read right after this call, so this relies on run returning only once the
        // modal task has finished.
        ProgressManager.getInstance().run(
            InstallLaravelCoreTask(
                project = context.project,
                title = "Installing Laravel",
                cancellable = true,
                context = context,
                composerExecution = composerExecution,
                log = log,
                installationStepResult = installationStepResult,
                settings = settings,
                tempFile = tempFile
            )
        )

        if (installationStepResult.element.wasSuccess) {
            runWriteCommand(context.project, "Deleting temporary composer file") {
                FileUtil.copyDir(tempFile, baseDirFile)
                // The exclusion is lifted before the delete because includeDir must still find the
                // directory on disk to match its exclude entry.
                includeDir(tempFile, context.module)
                FileUtil.delete(tempFile)
                refreshVfs(context.baseDir)
            }

            configureProjectComposer(context.project, context.baseDir, composerExecution)
        }

        return installationStepResult.element
    }

    private fun configureProjectComposer(project: Project, baseDir: VirtualFile, composerExecution: ComposerExecution) {
        val composerConfig = ComposerDataService.getInstance(project)

        composerConfig.setComposerExecution(composerExecution)

        // The refresh is asynchronous and recursive; composer.json is looked up only when it
        // completes, and if it is missing the config path stays unset.
        baseDir.refresh(true, true) {
            val composerConfigFile = VirtualFileUtil.findFile(baseDir, "composer.json")
                ?: return@refresh

            composerConfig.setConfigPathAndLibraryUpdateStatus(composerConfigFile.path, true)
        }
    }

    private fun refreshVfs(baseDir: VirtualFile) {
        VfsUtil.markDirtyAndRefresh(true, true, true, baseDir)
    }

    /**
     * Adds the directory as an exclude folder on the first content entry whose root contains or
     * equals it, e.g. root /work/app with /work/app/composer. The modifiable model is committed
     * only when an entry changed and disposed otherwise, since it must end one way or the other.
     */
    private fun excludeDir(file: File, module: Module) {
        val model = ModuleRootManager.getInstance(module).modifiableModel
        val entries = model.contentEntries
        val path = FileUtil.toSystemIndependentName(file.path)
        val url = VfsUtilCore.pathToUrl(path)

        var processed = false

        for (entry in entries) {
            val rootPath = VfsUtilCore.urlToPath(entry.url)
            if (FileUtil.isAncestor(rootPath, path, false)) {
                entry.addExcludeFolder(url)
                processed = true
                break
            }
        }

        if (processed) {
            model.commit()
        } else {
            model.dispose()
        }
    }

    /**
     * Undoes excludeDir but looks only at the first content entry; a folder matches by its
     * resolved file or by comparing its url with the directory path. Nothing happens if the
     * directory can't be found on disk, and the model is disposed when no matching exclude folder
     * exists.
     */
    private fun includeDir(file: File, module: Module) {
        val contentRoot = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file)

        if (contentRoot != null) {
            val modifiableModel = ModuleRootManager.getInstance(module).modifiableModel
            val entries = modifiableModel.contentEntries

            if (entries.isNotEmpty()) {
                var toRemove: ExcludeFolder? = null
                val excludeRootUrl = contentRoot.path
                for (folder in entries[0].excludeFolders) {
                    if (contentRoot == folder.file || FileUtil.pathsEqual(excludeRootUrl, folder.url)) {
                        toRemove = folder
                        break
                    }
                }
                if (toRemove == null) {
                    modifiableModel.dispose()
                    return
                }
                entries[0].removeExcludeFolder(toRemove)
                modifiableModel.commit()
            } else {
                modifiableModel.dispose()
            }
        }
    }
}
