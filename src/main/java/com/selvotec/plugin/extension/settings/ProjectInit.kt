/*
 * Runs the plugin's startup steps for a project, and each step reads or changes the given
 * LaravelIdeaSettings. run calls the steps in a fixed order: checks and updates that run in place,
 * plus two jobs handed to SilentHelperCodeGeneration.runWhenSmartAfterSomeTime to run later. One
 * job adjusts storage exclusions and the other offers helper code generation. The storage step
 * works out which folders to un-exclude and exclude in one phase, then applies them to the
 * module's content entries in a second phase through runSmartAndThenUi. A personal settings flag
 * and a notification key stop some steps from repeating.
 */
package com.selvotec.plugin.extension.settings

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ide.projectView.actions.MarkRootActionBase
import com.intellij.openapi.roots.ModuleRootModificationUtil
import com.selvotec.plugin.common.threading.runSmartAndThenUi
import com.selvotec.plugin.eloquent.showHowUserCanGenerateEloquentHelperCode
import com.selvotec.plugin.extension.notifications.LaravelNotifications
import com.selvotec.plugin.extension.notifications.NotificationAction
import com.selvotec.plugin.extension.notifications.showNotificationWithDontShowAnymore
import com.selvotec.plugin.helperCodeGeneration.HelperCodeGeneration
import com.selvotec.plugin.helperCodeGeneration.HelperDirectory
import com.selvotec.plugin.helperCodeGeneration.SilentHelperCodeGeneration

object ProjectInit {

    /**
     * The numbers 15 and 10 passed to runWhenSmartAfterSomeTime belong to the two delayed jobs,
     * and every other call here runs at once in the order shown.
     */
    fun run(settings: LaravelIdeaSettings) {
        settings.checkCodeGenerationDefaults()
        settings.macroCalls.updateFromHelperCode()
        checkSrcFolder(settings)
        SilentHelperCodeGeneration.runWhenSmartAfterSomeTime(settings.project, 15) { excludeStorageDirectory(settings) }
        checkHelperDirectoryFilled(settings)
        settings.translation.afterProjectOpen(settings)
        settings.helperCode.afterProjectOpen(settings)
        settings.state.runConsole.moveSettings(settings.project)
        settings.projectMetadataUpdater.updateInBackground()
    }

    /**
     * Does nothing unless the personal option is on and the project has exactly one module,
     * because the changes are written to that single module's roots.
     */
    private fun excludeStorageDirectory(settings: LaravelIdeaSettings) {
        if (!settings.personalSettings().excludeStorageDirectoryOnStartup) {
            return
        }

        val modules = ModuleManager.getInstance(settings.project).modules
        if (modules.size != 1) {
            return
        }

        val storageDirectory = settings.getProjectFile("storage") ?: return
        val projectFileIndex = ProjectFileIndex.getInstance(settings.project)
        val module = modules.first()
        // Excludes the storage subdirectories (except "logs") instead of the whole storage directory
        runSmartAndThenUi(settings, {
            // If storage itself is excluded, that exclusion is removed and each subdirectory
            // except logs is excluded instead. For example, storage holding app, framework and
            // logs ends with app and framework excluded.
            if (projectFileIndex.isExcluded(storageDirectory)) {
                Pair(
                    listOf(storageDirectory),
                    storageDirectory.children.filter { it.isDirectory && it.name != "logs" }
                )
            } else {
                // Otherwise only subdirectories that are not yet excluded are added. A later run
                // on a project already set up this way gives two empty lists and changes nothing.
                Pair(
                    listOf<VirtualFile>(),
                    storageDirectory.children.filter { it.isDirectory && it.name != "logs" && !projectFileIndex.isExcluded(it) }
                )
            }
        }, { (directoriesToRemove, directoriesToAdd) ->
            if (directoriesToRemove.isNotEmpty() || directoriesToAdd.isNotEmpty()) {
                // Removals and additions are written in two separate updateModel calls, with
                // removals first. A folder whose content entry is not found is skipped.
                ModuleRootModificationUtil.updateModel(module) { model ->
                    for (directory in directoriesToRemove) {
                        MarkRootActionBase.findContentEntry(model, directory)?.removeExcludeFolder(directory.url)
                    }
                }
                ModuleRootModificationUtil.updateModel(module) { model ->
                    for (directory in directoriesToAdd) {
                        MarkRootActionBase.findContentEntry(model, directory)?.addExcludeFolder(directory.url)
                    }
                }
            }
        })
    }

    /**
     * Switches appDirectory to "src" only when it is still "app", the project has no app folder
     * but does have a src folder, and the flag has not been set before.
     */
    private fun checkSrcFolder(settings: LaravelIdeaSettings) {
        if (settings.state.appDirectory != "app") {
            return
        }
        if (settings.getProjectFile("app") == null && settings.getProjectFile("src") != null) {
            val flagKey = "LaravelIdeaSettings.switchedToSrcFolder"
            // Only the flag's presence is checked. After one switch, a user who sets the directory
            // back to "app" is not switched again.
            if (settings.personalSettings().flags.containsKey(flagKey)) {
                return
            }
            settings.state.appDirectory = "src"
            settings.personalSettings().flags[flagKey] = true
        }
    }

    /**
     * Offers helper code generation. It is skipped when the HelperCode.initialCheck notification
     * should no longer be shown or helper code is not allowed.
     */
    private fun checkHelperDirectoryFilled(settings: LaravelIdeaSettings) {
        if (!LaravelNotifications.shouldShowNotification("HelperCode.initialCheck")) {
            return
        }
        if (!settings.personalSettings().helperCode.isHelperCodeAllowed) {
            return
        }
        SilentHelperCodeGeneration.runWhenSmartAfterSomeTime(settings.project, 10) {
            // This check runs inside the delayed job, so it sees the helper directory as it is at
            // that later time.
            if (!HelperDirectory(settings).needToAskUserToGenerate()) {
                return@runWhenSmartAfterSomeTime
            }
            showNotificationWithDontShowAnymore(
                settings.project,
                "HelperCode.initialCheck",
                "Laravel Idea: Generate Helper Code?",
                "Helper Code will help IDE to understand your Laravel app code.",
                listOf(
                    NotificationAction(
                        "Generate",
                        {
                            // Choosing Generate runs generation silently if possible, then shows
                            // how to generate Eloquent helper code.
                            HelperCodeGeneration().runSilentlyIfPossible(settings)
                            showHowUserCanGenerateEloquentHelperCode(settings)
                        }
                    )
                )
            )
        }
    }
}
