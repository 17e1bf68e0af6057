/*
 * Adds gutter run markers to the `class` keyword of PHP classes. Seeders get a `db:seed` action,
 * migrations get migrate and rollback actions scoped to their file path, and classes that
 * ConsoleCommands can turn into a command get a run action. getInfo first checks the project and
 * marker settings, then gets the PhpClass from the keyword's parent and takes the first case that
 * matches, in the order seeder, migration, command. Most actions save all documents and then pass
 * artisan arguments to the runner returned by ChooseArtisanRunnerDialog, and a null runner means
 * nothing runs.
 */
package com.selvotec.plugin.extension.lineMarkers

import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.util.elementType
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.common.helpers.isRealAndNotStub
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.integrations.terminal.ui.ChooseArtisanRunnerDialog
import com.selvotec.plugin.misc.console.ConsoleCommands
import com.selvotec.plugin.misc.console.models.ConsoleCommand
import icons.LaravelIcons

class LaravelRunLineMarkerContributor : RunLineMarkerContributor() {
    override fun getInfo(element: PsiElement): Info? {
        val project = element.project

        // A disabled project wins over the marker settings, and if all three marker kinds are off
        // the method returns before looking at any PSI.
        LaravelIdeaSettings.getInstance(project).let {
            if (it.disabled()) {
                return null
            }

            LaravelLineMarkersSettings.getInstance().apply {
                if (!(seeds || artisanCommands || migrations)) {
                    return null
                }
            }
        }

        // Only the `class` keyword leaf is accepted, so each class gets at most one marker instead
        // of one for every element inside it.
        if (element.elementType != PhpTokenTypes.kwCLASS) {
            return null
        }

        // If the keyword's parent is not a PhpClass, no marker is shown.
        val phpClass = element.let {
            it as? LeafPsiElement
        }?.parent.let {
            it as? PhpClass
        } ?: return null

        if (!phpClass.isRealAndNotStub()) {
            return null
        }

        val settings = LaravelLineMarkersSettings.getInstance()

        // Seeders are checked first, so a class that matches both the seeder and migration checks
        // shows only the seed action.
        if (settings.seeds && phpClass.isExtends("\\Illuminate\\Database\\Seeder")) {
            return Info(
                AllIcons.RunConfigurations.TestState.Run,
                arrayOf(RunSeedAction(phpClass)),
                { "Run seed" },
            )
        }

        // Every path through this branch returns, so a migration class never reaches the artisan
        // command check, even when no marker is built.
        if (settings.migrations && phpClass.isExtends(EloquentSpecificClasses.migrationFqn)) {
            val file = phpClass.containingFile

            // The whole file name must be lowercase letters, digits, `_`, `-` or `.` and end in
            // `.php`. For example, `2014_10_12_000000_create_users_table.php` passes, while
            // `CreateUsers.php` fails on its capitals and gets no marker.
            if (!"[a-z0-9_\\-.]+\\.php".toRegex().matches(file.name)) {
                return null
            }

            // The in-project path goes into `--path=/...`, and a null path gives no marker.
            val path = LaravelIdeaSettings.getInstance(project).getInProjectPath(file)

            if (path != null) {
                // Only methods declared in this class are checked, and any name that starts with
                // "down" counts, for example "downgrade". An inherited down() is not seen.
                val hasDown = phpClass.ownMethods.any { t -> t.name.startsWith("down") }

                return Info(
                    AllIcons.RunConfigurations.TestState.Run,
                    listOf(
                        RunMigrationAction(
                            LaravelIdeaSettings.getInstance(project),
                            "Migrate All",
                            listOf("migrate"),
                        ),
                        RunMigrationAction(
                            LaravelIdeaSettings.getInstance(project),
                            "Migrate This Migration",
                            listOf("migrate", "--path=/$path"),
                        ),
                        RollbackMigrationAction(
                            LaravelIdeaSettings.getInstance(project),
                            "Rollback This Migration",
                            listOf("migrate:rollback", "--path=/$path"),
                            hasDown,
                        ),
                    ).toTypedArray(),
                    { "Run migration" },
                )
            }

            return null
        }

        if (settings.artisanCommands) {
            // A null result means the class is not treated as a command, and control falls through
            // to the final null.
            ConsoleCommands.createCommandFromClass(phpClass)?.let {
                return Info(
                    AllIcons.RunConfigurations.TestState.Run,
                    arrayOf(RunCommandAction(it)),
                    { "Run command" },
                )
            }
        }

        return null
    }

    /**
     * Saves all documents first so that artisan sees the current editor text, then runs `db:seed
     * --class=<presentableFQN>` with the runner the dialog returns.
     */
    class RunSeedAction(private val phpClass: PhpClass) : AnAction() {
        override fun update(e: AnActionEvent) {
            e.presentation.icon = AllIcons.RunConfigurations.TestState.Run
            e.presentation.isEnabledAndVisible = true
            e.presentation.text = "Run " + phpClass.name
        }

        override fun getActionUpdateThread(): ActionUpdateThread {
            return ActionUpdateThread.BGT
        }

        override fun actionPerformed(e: AnActionEvent) {
            FileDocumentManager.getInstance().saveAllDocuments()

            ChooseArtisanRunnerDialog(phpClass.project, "Run Seed").showAndGetRunner()?.run(
                phpClass.project,
                listOf("db:seed", "--class=" + phpClass.presentableFQN),
                "Run " + phpClass.name
            )
        }
    }

    /**
     * Unlike the other actions, this one saves no documents and hands execution straight to
     * command.run().
     */
    private class RunCommandAction(private val command: ConsoleCommand) : AnAction() {
        override fun update(e: AnActionEvent) {
            e.presentation.icon = LaravelIcons.laravel
            e.presentation.isEnabledAndVisible = true
            e.presentation.text = "Run " + command.name
        }

        override fun getActionUpdateThread(): ActionUpdateThread {
            return ActionUpdateThread.BGT
        }

        override fun actionPerformed(e: AnActionEvent) {
            command.run()
        }
    }

    /**
     * Runs the given artisan argument list under the given title. update sets only visibility, so
     * the enabled state is left at its default.
     */
    private class RunMigrationAction(private val settings: LaravelIdeaSettings, private val title: String, private val commands: List<String>) : AnAction() {
        override fun update(e: AnActionEvent) {
            e.presentation.icon = AllIcons.RunConfigurations.TestState.Run
            e.presentation.text = title
            e.presentation.isVisible = true
        }

        override fun getActionUpdateThread(): ActionUpdateThread {
            return ActionUpdateThread.BGT
        }

        override fun actionPerformed(e: AnActionEvent) {
            FileDocumentManager.getInstance().saveAllDocuments()

            ChooseArtisanRunnerDialog(settings.project, title).showAndGetRunner()?.run(
                settings.project,
                commands,
                title
            )
        }
    }

    /**
     * Same flow as RunMigrationAction, but the action is disabled when the migration has no
     * down-prefixed method.
     */
    private class RollbackMigrationAction(private val settings: LaravelIdeaSettings, private val title: String, private val commands: List<String>, private val hasDown: Boolean) : AnAction() {
        override fun update(e: AnActionEvent) {
            e.presentation.icon = AllIcons.RunConfigurations.TestState.Run
            e.presentation.text = title
            e.presentation.isVisible = true
            e.presentation.isEnabled = hasDown

            if (!hasDown) {
                // The description is set only in the disabled case and tells the user why the
                // rollback cannot run.
                e.presentation.description = "No down() method found"
            }
        }

        override fun getActionUpdateThread(): ActionUpdateThread {
            return ActionUpdateThread.BGT
        }

        override fun actionPerformed(e: AnActionEvent) {
            FileDocumentManager.getInstance().saveAllDocuments()

            ChooseArtisanRunnerDialog(settings.project, title).showAndGetRunner()?.run(
                settings.project,
                commands,
                title
            )
        }
    }
}
