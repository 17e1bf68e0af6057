/*
 * Flags Inertia page-name string arguments that resolve to no page files, and offers two quick
 * fixes: create the page, or open the Inertia.js settings. The visitor reads the project's
 * settings and the InertiaPackage service once, then checks each string literal it visits. The
 * create fix picks target directories through getSuitDirectories and uses the project's
 * "createInertiaPage" generation settings. It generates the page directly when exactly one
 * directory and at most one layout apply. Otherwise it defers to a dialog on a later event-loop
 * turn.
 */
package com.selvotec.plugin.packages.inertia

import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElementVisitor
import com.intellij.util.asSafely
import com.jetbrains.php.lang.inspections.PhpInspection
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor
import com.selvotec.plugin.common.completion.contexts.ParameterListCompletionContext
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.ui.CodeGenerationDialog
import com.selvotec.plugin.packages.inertia.generation.InertiaLayoutCodeGenerationOption
import com.selvotec.plugin.packages.inertia.generation.InertiaPageCodeGenerator
import com.selvotec.plugin.packages.inertia.ui.InertiaPagesModuleChooseComponent
import com.lorlalin.plugin_pack.strings.isCorrectDirectory

class LaravelUnknownInertiaPageInspection: PhpInspection() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        val settings = LaravelIdeaSettings.getInstance(holder.project)
        // When the plugin is disabled or the Inertia package service is absent or disabled, an
        // empty visitor is returned, so no literal is ever checked.
        if (settings.disabled()) {
            return PhpElementVisitor.EMPTY
        }

        val inertiaPackage = holder.project.getService(InertiaPackage::class.java)
        if (inertiaPackage == null || !inertiaPackage.enabled()) {
            return PsiElementVisitor.EMPTY_VISITOR
        }

        return object: PhpElementVisitor() {
            override fun visitPhpStringLiteralExpression(literal: StringLiteralExpression) {
                // Only literals whose direct parent is a call's parameter list are candidates; any
                // other string is skipped.
                val parameterList = literal.parent.asSafely<ParameterList>() ?: return
                // Reuses the completion's parameter condition, so warnings appear only in argument
                // positions where InertiaPagesCompletion would offer page names.
                if (!InertiaPagesCompletion.parameterCondition.accept(ParameterListCompletionContext.create(parameterList, literal))) {
                    return
                }

                val pageName = literal.contents
                // An empty name, or one that fails isCorrectDirectory, is left unflagged.
                if (pageName.isEmpty()) {
                    return
                }
                if (!pageName.isCorrectDirectory()) {
                    return
                }

                val pages = inertiaPackage.pages.getPageFiles(pageName)
                // The warning is registered only when no page file matches the name; any match,
                // even several, suppresses it.
                if (pages.isEmpty()) {
                    holder.registerProblem(
                        literal,
                        "Unknown Inertia page",
                        ProblemHighlightType.WARNING,
                        CreateInertiaPageFix(pageName, inertiaPackage),
                        ShowInertiaSettingsFix(inertiaPackage),
                    )
                }
            }
        }
    }

    /**
     * Keeps the page name and package from inspection time, so the fix acts on the name that was
     * flagged.
     */
    private class CreateInertiaPageFix(
        private val pageName: String,
        private val inertiaPackage: InertiaPackage,
    ): PhpQuickFixBase() {
        override fun getName(): String {
            return "Create page"
        }

        override fun getFamilyName(): String {
            return "Create"
        }

        /**
         * Deferred with invokeLater so the modal dialog opens outside the fix call. It does
         * nothing if the "createInertiaPage" settings are missing or the dialog returns a null
         * result.
         */
        private fun createWithDialog(project: Project, directories: List<InertiaPageDirectory>) {
            invokeLater {
                val settings =  LaravelIdeaSettings.getInstance(project)
                val generationSettings = settings.getCodeGenerationSettings("createInertiaPage")
                    ?: return@invokeLater

                var name = pageName
                // With a single directory, the name is purified for it up front; with several, the
                // raw name is shown because the directory is not chosen yet.
                if (directories.count() == 1) {
                    name = directories.first().purifyPageName(pageName)
                }

                val generationModel = CodeGenerationDialog(
                    settings,
                    generationSettings,
                    null,
                    name,
                    moduleChoose = InertiaPagesModuleChooseComponent(settings, directories, null),
                ).result ?: return@invokeLater

                InertiaPageCodeGenerator(generationModel, generationSettings, settings)
                    .run(project, generationSettings)
            }
        }

        override fun applyFix(
            project: Project,
            descriptor: ProblemDescriptor
        ) {
            val directories = getSuitDirectories(pageName, inertiaPackage)

            // When two or more directories suit the name, the user must pick one, so the dialog is
            // shown.
            if (directories.count() > 1) {
                createWithDialog(project, directories)
                return
            }

            val settings =  LaravelIdeaSettings.getInstance(project)
            // An empty directory list ends the fix without creating anything.
            val directory = directories.firstOrNull() ?: return

            val layouts = InertiaLayoutCodeGenerationOption.getGetPossibleLayouts(settings, directory.path, inertiaPackage.pages.fileSuffix)
            // Several possible layouts also need a user choice, so they go to the dialog too.
            if (layouts.count() > 1) {
                createWithDialog(project, directories)
                return
            }

            val generationSettings = settings.getCodeGenerationSettings("createInertiaPage")
                ?: return

            // At most one layout remains here; the literal "<Empty>" is stored as the option when
            // no layout is found.
            val generationModel =  GenerationClassName(
                directory.purifyPageName(pageName),
                directory.path,
                options = mapOf("createInertiaPage.directory" to (layouts.firstOrNull() ?: "<Empty>"))
            )

            InertiaPageCodeGenerator(generationModel, generationSettings, settings)
                .runWithoutWriteAction(project, generationSettings)
        }

        override fun generatePreview(
            project: Project,
            previewDescriptor: ProblemDescriptor
        ): IntentionPreviewInfo {
            // The preview is a fixed HTML text rather than a run of the generator.
            return IntentionPreviewInfo.Html("Creates Inertia Page")
        }
    }

    private class ShowInertiaSettingsFix(
        private val inertiaPackage: InertiaPackage,
    ): PhpQuickFixBase() {
        override fun getName(): String {
            return "Show Inertia.js settings"
        }

        override fun getFamilyName(): String {
            return "Show settings"
        }

        override fun applyFix(
            project: Project,
            descriptor: ProblemDescriptor
        ) {
            // Deferred with invokeLater, like the dialog path of the create fix.
            invokeLater {
                inertiaPackage.showSettingsDialog()
            }
        }

        override fun generatePreview(
            project: Project,
            previewDescriptor: ProblemDescriptor
        ): IntentionPreviewInfo {
            return IntentionPreviewInfo.Html("Shows Inertia Settings")
        }
    }
}
