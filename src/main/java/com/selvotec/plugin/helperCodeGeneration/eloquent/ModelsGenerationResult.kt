/*
 * Holds the output of one Eloquent helper code run, which is the generated class code, a report
 * and the per-model inline PHPDoc entries. It also turns the report into an IDE notification.
 * `codeFiles` regroups the four maps of `GenerationCode` under fixed helper file base names.
 * `showReport` reads only the report's warnings and model count.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent

import com.intellij.openapi.application.invokeLater
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.eloquent.database.models.DatabaseTables
import com.selvotec.plugin.extension.notifications.NotificationAction
import com.selvotec.plugin.extension.notifications.showNotificationWithDontShowAnymore
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.HelperCodeGeneration
import com.selvotec.plugin.helperCodeGeneration.eloquent.ui.EloquentHelperCodeWarningsDialog

class ModelsGenerationResult(
    private val code: GenerationCode,
    private val report: Report,
    private val modelHelperInlinePhpDocs: List<ModelHelperInlinePhpDocs> = listOf(),
) {
    val inPlaceModelDocs: List<ModelHelperInlinePhpDocs>
        get() = modelHelperInlinePhpDocs

    /**
     * Each key is a helper file base name and each value maps a class FQN to its code, taken from
     * the matching `GenerationCode` property; the map is rebuilt on every read.
     */
    val codeFiles: Map<String, Map<Fqn, String>>
        get() = mapOf(
            "_ide_helper_models" to code.models,
            "_ide_helper_model_builders" to code.builders,
            "_ide_helper_model_collection_proxies" to code.collectionProxies,
            "_ide_helper_model_factories" to code.factories,
        )

    fun showReport(settings: LaravelIdeaSettings) {
        // With zero warnings no notification is shown at all, even though generation succeeded.
        if (report.warnings.isEmpty()) {
            return
        }
        // Pluralises by count, so 1 gives "Show 1 warning" and 3 gives "Show 3 warnings".
        val warningsText = "Show ${report.warnings.size} warning${if (report.warnings.size > 1) "s" else ""}"

        val project = settings.project
        // The first action defers opening the warnings dialog with `invokeLater`, so the dialog is
        // built on the UI thread rather than inside the notification callback. The second action
        // reruns `HelperCodeGeneration` with a null second argument.
        showNotificationWithDontShowAnymore(
            project,
            "HelperCode.showWarnings",
            "Eloquent Helper Code generated successfully",
            "Eloquent models found: ${report.eloquentClassesFound}",
            listOf(
                NotificationAction(warningsText) { invokeLater { EloquentHelperCodeWarningsDialog(settings.project, report).show() } },
                NotificationAction("Helper Code Settings") { HelperCodeGeneration().run(settings, null) },
            )
        )
    }

    class GenerationCode(
        val models: Map<Fqn, String>,
        val builders: Map<Fqn, String>,
        val collectionProxies: Map<Fqn, String>,
        val factories: Map<Fqn, String>,
    )

    /**
     * `possibleAbstractModels` holds model classes that had no table but are the parent class of
     * some other model.
     */
    class Report(
        val eloquentClassesFound: Int,
        val warnings: List<String>,
        val tables: DatabaseTables,
        val possibleAbstractModels: List<String>,
    )
}
