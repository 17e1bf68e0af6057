/*
 * Warns on PHP string literals that name a view with no matching file, and offers a quick fix that
 * creates that view. The visitor parses each literal as a view name. It skips namespaced names
 * unless a non-vendor view root has that namespace. It then reports the literal when its
 * ViewReference resolves to nothing. CreateViewFix writes a namespaced view into the matching
 * root, or runs the regular view generator for a name without a namespace.
 */
package com.selvotec.plugin.views.inspections

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElementVisitor
import com.jetbrains.php.lang.inspections.PhpInspection
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.extension.settings.directories.LaravelRootDirectoryProvider
import com.selvotec.plugin.extension.settings.modules.views.models.ViewFile
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.ViewFileName
import com.selvotec.plugin.generation.codeGenerators.ViewFileCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.ui.validators.ViewNameWithNamespaceValidator
import com.selvotec.plugin.views.ViewReference

class LaravelUnknownViewInspection : PhpInspection() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        // With no Laravel settings for the project, the empty visitor is returned and nothing is
        // reported.
        val settings = holder.project.laravelSettings() ?: return PhpElementVisitor.EMPTY

        return object : PhpElementVisitor() {
            override fun visitPhpStringLiteralExpression(literal: StringLiteralExpression) {
                // Literals that do not parse as a view name give null and are skipped.
                val viewFile = ViewNameWithNamespaceValidator.INSTANCE.getViewFileFromString(literal.contents) ?: return

                // A namespaced view is checked only if some root with that namespace lies outside
                // vendor, so views from vendor-only namespaces are never reported.
                if (viewFile.namespace.isNotEmpty() && !settings.moduleSystem.projectViews.projectViewsInfo.viewRoots
                    .any { it.namespace == viewFile.namespace && !it.isInVendor(settings) })
                    return

                try {
                    // Only the first ViewReference on the literal counts, and a literal without
                    // one is not reported.
                    val viewRef = literal.references
                        .filterIsInstance<ViewReference>()
                        .firstOrNull() ?: return

                    // An empty result, even with incomplete code allowed, means no view file
                    // matches the name.
                    if (viewRef.multiResolve(true).isEmpty()) {
                        // The create fix is attached only in on-the-fly runs, and batch runs
                        // report the bare warning.
                        if (isOnTheFly) {
                            holder.registerProblem(
                                literal,
                                "Unknown view",
                                ProblemHighlightType.WARNING,
                                CreateViewFix(viewFile)
                            )
                        } else {
                            holder.registerProblem(
                                literal,
                                "Unknown view",
                                ProblemHighlightType.WARNING
                            )
                        }
                    }
                } catch (e: Throwable) {
                    // failures while resolving references are ignored
                }
            }
        }
    }

    class CreateViewFix(private val viewFile: ViewFile) : PhpQuickFixBase() {
        override fun getName() = "Create view"

        override fun getFamilyName() = "Create"

        override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
            val laravelSettings = LaravelIdeaSettings.getInstance(project)
            // If there is no createView generation setting, the fix does nothing.
            val codeGenerationSettings = laravelSettings.getCodeGenerationSettings("createView") ?: return
            val generationType = GenerationClassName(viewFile.name, "Root App module")

            if (viewFile.namespace.isNotEmpty()) {
                val fileFactory = ClassFileTemplate(
                    generationType,
                    codeGenerationSettings,
                    laravelSettings,
                    ViewFileName(laravelSettings)
                )

                // Uses the first view root whose namespace matches. If none matches, no file is
                // created.
                val viewDirPath =
                    laravelSettings.moduleSystem.projectViews.projectViewsInfo.viewRoots
                        .find { it.namespace == viewFile.namespace }?.path

                if (viewDirPath != null) {
                    // Creates the view under the matching root's directory and then opens the new
                    // file in the editor.
                    val viewPsiFile = fileFactory.factory.createViewFile(
                        viewFile.name, "",
                        LaravelRootDirectoryProvider(
                            laravelSettings,
                            viewDirPath
                        )
                    )

                    fileFactory.factory.openFileInEditor(viewPsiFile)
                }
            } else {
                // Names without a namespace go through the regular view generator, run without a
                // write action.
                val viewGenerator = ViewFileCodeGenerator(generationType, codeGenerationSettings, laravelSettings)
                viewGenerator.runWithoutWriteAction(project, codeGenerationSettings)
            }
        }

        override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
            // The preview shows a fixed HTML label and does not render the file to be created.
            return IntentionPreviewInfo.Html("Creates View")
        }
    }
}
