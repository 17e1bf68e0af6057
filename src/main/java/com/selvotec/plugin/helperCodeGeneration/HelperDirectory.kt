/*
 * Keeps the configured helper directory usable and decides whether the user should be asked to
 * generate helper code. checkCorrectness adds the directory to the PHP include path and excludes
 * it from its module when the settings call for it. It also puts a .gitignore matching everything
 * into the directory when that is allowed. needToAskUserToGenerate runs checks on whether the
 * directory exists, what it contains and the project's Eloquent models. getModule chooses the
 * module whose content entry gets the exclusion.
 */
package com.selvotec.plugin.helperCodeGeneration

import com.intellij.ide.projectView.actions.MarkRootActionBase
import com.intellij.openapi.application.runUndoTransparentWriteAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.roots.ModifiableRootModel
import com.intellij.openapi.roots.ModuleRootModificationUtil
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.php.config.library.PhpIncludePathManager
import com.selvotec.plugin.common.helpers.getAllEloquentModels
import com.selvotec.plugin.common.helpers.isNotInVendor
import com.selvotec.plugin.common.threading.runSmartAndThenUi
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.nullize
import com.lorlalin.plugin_pack.strings.getAllBefore

class HelperDirectory(
    private val settings: LaravelIdeaSettings,
) {

    fun checkCorrectness() {
        val helperDirectoryPath = settings.personalSettings().helperCode.directory
            .trim().nullize() ?: return

        val helperDirectory = settings.getProjectFile(helperDirectoryPath) ?: return

        if (settings.personalSettings().helperCode.shouldAddDirectoryToPhpIncludePath()) {
            ensureLibraryAdded(helperDirectory)
            ensureHelperDirectoryIsExcluded(settings.project, helperDirectory)
        }

        // Any setting turned off, an empty or read-only directory, or an existing .gitignore skips
        // creation, so the ignore file is made at most once.
        if (settings.helperCode.addIgnoreFile
            && settings.personalSettings().helperCode.isHelperCodeAllowed
            && helperDirectory.children.isNotEmpty()
            && helperDirectory.isWritable
            && helperDirectory.findChild(".gitignore") == null
        ) {
            // Creating the file needs a write action; making it undo-transparent keeps it out of
            // the user's undo history.
            runUndoTransparentWriteAction {
                helperDirectory.createChildData(HelperDirectory::class.java, ".gitignore").setBinaryContent(
                    "*".toByteArray(Charsets.UTF_8)
                )
            }
        }
    }

    fun needToAskUserToGenerate(modelsClassExists: Boolean = false): Boolean {

        val helperDirectoryPath = settings.personalSettings().helperCode.directory

        if(helperDirectoryPath.isEmpty()) {
            return false
        }


        val firstDirectory = helperDirectoryPath
            .getAllBefore('/')

        // When the directory given by getAllBefore is missing, the user is not asked; when it
        // exists but the full path does not, they are.
        settings.getProjectFile(firstDirectory) ?: return false

        val helperDirectory = settings.getProjectFile(helperDirectoryPath) ?: return true

        if(helperDirectory.children.isEmpty()) {
            return true
        }

        if(helperDirectory.children.any {
                it.name.startsWith("_ide_helper_models")
            }) {
            return false
        }

        // When modelsClassExists is false, asking also requires at least one Eloquent model for
        // which isNotInVendor is true; an empty model list makes all return true, so the user is
        // not asked.
        if(!modelsClassExists) {
            val noModels = settings.phpIndex.getAllEloquentModels().all {
                !it.isNotInVendor(settings)
            }

            if(noModels) {
                return false
            }
        }
        return true
    }

    private fun ensureLibraryAdded(helperDirectory: VirtualFile) {
        val manager = PhpIncludePathManager.getInstance(settings.project) ?: return

        val paths = manager.includePath

        val path = helperDirectory.path
        if(paths.contains(path)) {
            return
        }

        // Any existing entry containing "_selvotec" is dropped and the current path appended; the
        // early return above keeps a path that is already listed from being added twice.
        manager.includePath = paths
            .filter { !it.contains("_selvotec") }
            .plus(path)
    }

    private fun ensureHelperDirectoryIsExcluded(project: Project, helderDirectory: VirtualFile) {
        // The first block returns the module to change, or null when the directory is already
        // excluded; the second block acts only on a non-null module.
        runSmartAndThenUi(project, {
            if (ProjectFileIndex.getInstance(settings.project).isExcluded(helderDirectory)) {
                return@runSmartAndThenUi null
            }

            getModule()

        }) {
            if (it != null) {
                ModuleRootModificationUtil.updateModel(
                    it
                ) { model: ModifiableRootModel ->
                    val entry = MarkRootActionBase.findContentEntry(model, helderDirectory)
                    // When no content entry of the module contains the directory, nothing is
                    // excluded.
                    entry?.addExcludeFolder(helderDirectory)
                }
            }
        }
    }

    private fun getModule(): Module? {
        val modules = ModuleManager.getInstance(settings.project).modules

        if(modules.isEmpty())  {
            return null
        }

        if(modules.size == 1) {
            return modules.first()
        }

        // With several modules, the first one whose content root equals the base project directory
        // is chosen; if none match, the result is null and no exclusion is added.
        val projectDirectory = settings.getBasePhpStormProjectDirectory()

        return modules.firstOrNull {

            // the module whose content roots include the project directory
            ProjectUtil
                .getRootManager(it)
                .contentRoots
                .any {root ->
                    root == projectDirectory
                }
        }
    }
}
