/*
 * Defines the Laravel web project template. createPeer supplies the settings UI, and
 * generateProject runs a fixed list of installation steps against the new base directory: Composer
 * project creation, extra packages, Artisan commands and Git init. All steps share one
 * InstallationContext and one InstallationLog, run in list order, and the first unsuccessful
 * result stops the sequence. Installation is bracketed by startInstalling and stopInstalling on
 * the project's plugin settings. Whatever the outcome, runSmartAndThenUi then runs two blocks: the
 * first calls afterProjectOpen and requests rebuilds of the plugin's indexes, and the second shows
 * a success or failure notification linked to the log.
 */
package com.selvotec.plugin.wizard

import com.intellij.ide.util.projectWizard.WebProjectTemplate
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ProjectGeneratorPeer
import com.intellij.util.indexing.FileBasedIndex
import com.selvotec.plugin.authorization.policies.discovery.AutoDiscoveryPolicies
import com.selvotec.plugin.blade.sections.BladeChildTargetsSearch
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.common.methodsMeta.MethodsMeta
import com.selvotec.plugin.common.threading.runSmartAndThenUi
import com.selvotec.plugin.extension.notifications.NotificationAction
import com.selvotec.plugin.extension.notifications.showNotificationInfo
import com.selvotec.plugin.extension.notifications.showNotificationWarning
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.facades.LaravelContainerStrings
import com.selvotec.plugin.routing.LaravelRoutes
import com.selvotec.plugin.views.usages.PhpViewUsages
import com.selvotec.plugin.wizard.installation.ArtisanCommandsInstall
import com.selvotec.plugin.wizard.installation.ComposerAdditionalPackagesInstall
import com.selvotec.plugin.wizard.installation.ComposerCreateProject
import com.selvotec.plugin.wizard.installation.InitializeGitStep
import com.selvotec.plugin.wizard.installation.InstallationContext
import com.selvotec.plugin.wizard.installation.InstallationLog
import com.selvotec.plugin.wizard.installation.InstallationStep
import com.selvotec.plugin.wizard.installation.InstallationStepResult

import icons.LaravelIcons

import javax.swing.Icon

class LaravelProjectGenerator : WebProjectTemplate<LaravelProjectGeneratorSettings>() {
    override fun getDescription(): String = "Let's install Laravel"
    override fun getName(): String = "Laravel"
    override fun getId(): String = "Laravel"
    override fun getIcon(): Icon = LaravelIcons.laravel
    override fun createPeer(): ProjectGeneratorPeer<LaravelProjectGeneratorSettings> {
        // Each call gives a new peer with its own package list, so choices made in one wizard
        // session are not shared with another.
        return LaravelProjectGeneratorPeer(
            LaravelProjectPackages(),
        )
    }

    /**
     * The steps are built on the first generateProject call and reused by later calls on the same
     * template instance.
     */
    private val installationSteps = lazy {
        listOf<InstallationStep>(
            ComposerCreateProject(),
            ComposerAdditionalPackagesInstall(),
            ArtisanCommandsInstall(),
            InitializeGitStep()
        )
    }

    override fun generateProject(
        project: Project,
        baseDir: VirtualFile,
        settings: LaravelProjectGeneratorSettings,
        module: Module
    ) {
        val laravelIdeaSettings = LaravelIdeaSettings.getInstance(project)
        laravelIdeaSettings.startInstalling()

        // This is only the default before any step runs; each step overwrites it, so the
        // notification reflects the last step that ran or the caught exception.
        var installationResult = InstallationStepResult.success("Nothing is installed")
        val log = InstallationLog(project)

        try {
            val context = InstallationContext(project, baseDir, module)

            // Runs before any step receives the settings.
            settings.configurePackages()

            installationSteps.value.forEach {
                installationResult = it.install(context, settings, log)
                log.log(installationResult.message)
                if (!installationResult.wasSuccess) {
                    // Returning here still runs the finally block, so the installing state is
                    // cleared and a warning shows the failing step's message.
                    return
                }
            }
        } catch (e: Exception) {
            // An exception with no message falls back to a fixed text, so the warning always has a
            // body.
            installationResult = InstallationStepResult.fail(
                e.message ?: "Project generation failed unexpectedly",
                null,
                e
            )
        } finally {
            // Runs on every path, including the early return and the exception.
            laravelIdeaSettings.stopInstalling()
            runSmartAndThenUi(
                laravelIdeaSettings,
                {
                    laravelIdeaSettings.afterProjectOpen()
                    requestIndexRebuild()
                },
                {
                    // The result is read when this UI block runs, after every assignment above has
                    // happened.
                    if (installationResult.wasSuccess) {
                        showNotificationInfo(
                            project,
                            "Project generation completed!",
                            "Laravel is installed",
                            listOf(NotificationAction("Show Log") { log.open() })
                        )
                    } else {
                        showNotificationWarning(
                            project,
                            "Project generation failed!",
                            installationResult.message,
                            listOf(NotificationAction("Show Log") { log.open() })
                        )
                    }
                }
            )
        }
    }

    /**
     * Asks the platform to rebuild each listed plugin index, so data in the newly installed
     * project files is indexed; the rebuild is scheduled, not done during this call.
     */
    private fun requestIndexRebuild() {
        val indexer = FileBasedIndex.getInstance()
        listOf(
            LaravelContainerStrings.INDEX_KEY,
            PhpViewUsages.INDEX_KEY,
            AutoDiscoveryPolicies.INDEX_KEY,
            BladeChildTargetsSearch.INDEX_KEY,
            CustomMethods.INDEX_KEY,
            MethodsMeta.INDEX_KEY,
            LaravelRoutes.INDEX_KEY,
        ).forEach { indexer.requestRebuild(it) }
    }
}
