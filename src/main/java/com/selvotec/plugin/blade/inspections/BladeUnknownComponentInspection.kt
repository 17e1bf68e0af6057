/*
 * Flags tags in .blade.php files whose name starts with the configured component prefix but which
 * the Blade component manager cannot resolve, and warns on their tag names. The visitor is built
 * only when the settings are enabled and the framework version supports Blade components.
 * Otherwise an empty visitor is returned. In on-the-fly mode each warning carries two
 * CreateComponentFix instances. Applying one strips the prefix from the tag name and hands it to
 * the component code generator with a Blade-only or class-and-Blade option.
 */
package com.selvotec.plugin.blade.inspections

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlChildRole
import com.intellij.psi.xml.XmlTag
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.BladeComponentCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName

class BladeUnknownComponentInspection : LocalInspectionTool() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        val settings = LaravelIdeaSettings.getInstance(holder.project)

        // Plugin disabled or no component support in this framework version falls through to the
        // empty visitor at the end.
        if (!settings.disabled() && settings.frameworkVersion().bladeComponents()) {
            holder.file.name.let { name ->
                if (!name.endsWith(".blade.php")) return PsiElementVisitor.EMPTY_VISITOR
            }

            // Without a component manager nothing can be resolved, so no tag is checked.
            val bladeComponentManager = settings.bladeComponentManager ?: return PsiElementVisitor.EMPTY_VISITOR

            return object : XmlElementVisitor() {
                override fun visitXmlTag(tag: XmlTag) {
                    // Namespaced names are skipped. With a prefix of "x-", for example, "x-alert"
                    // is checked but "x-pkg::alert" is not.
                    tag.name.let { name ->
                        val shouldShowHighlight = name.startsWith(settings.state.bladeComponentTagPrefix) && !name.contains("::")

                        // Slot tags are never reported, and the source lookup runs only after the
                        // cheaper string checks pass.
                        if (
                            shouldShowHighlight &&
                            !name.startsWith(settings.bladeComponentSlotTag) &&
                            bladeComponentManager.getBladeComponentSources(name, tag).isEmpty()
                        ) {
                            // A self-closing tag has no closing name node, so mapNotNull drops it
                            // and the tag gets one warning. A paired tag gets two warnings, on its
                            // closing and opening names.
                            arrayOf(
                                XmlChildRole.CLOSING_TAG_NAME_FINDER,
                                XmlChildRole.START_TAG_NAME_FINDER,
                            ).mapNotNull {
                                it.findChild(tag.node)?.psi
                            }.forEach {
                                holder.registerProblem(
                                    holder.manager.createProblemDescriptor(
                                        it,
                                        "Unknown Blade component",
                                        isOnTheFly,
                                        getQuickFixes(isOnTheFly),
                                        ProblemHighlightType.WARNING
                                    )
                                )
                            }
                        }
                    }

                    // Calling super keeps the visitor's default handling for the tag after the
                    // check.
                    super.visitXmlTag(tag)
                }
            }
        }

        return PsiElementVisitor.EMPTY_VISITOR
    }

    /**
     * Batch inspection runs get no fixes, since the fixes generate files interactively.
     */
    private fun getQuickFixes(isOnTheFly: Boolean): Array<LocalQuickFix> = when {
        isOnTheFly -> arrayOf(
            CreateComponentFix.BLADE_INSTANCE,
            CreateComponentFix.BLADE_AND_CLASS_INSTANCE,
        )
        else -> arrayOf()
    }

    /**
     * The type string reaches the generator as the "createBladeComponent.type" option. The title
     * is the text shown in the fix list.
     */
    class CreateComponentFix(
        private val type: String,
        private val title: String
    ) : PhpQuickFixBase() {
        override fun getName() = title

        override fun getFamilyName() = "Create"

        override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
            // The descriptor points at a tag-name token, so its parent is expected to be the
            // XmlTag; anything else makes the fix a no-op.
            val xmlTag = descriptor.psiElement.parent
            if (xmlTag !is XmlTag) return
            val settings = LaravelIdeaSettings.getInstance(project)
            // When no generation settings are registered under this key, the fix silently does
            // nothing.
            val job = settings.getCodeGenerationSettings("createBladeComponent") ?: return
            // The prefix is removed from the component name, so with a prefix of "x-" the tag
            // "x-user-card" yields "user-card".
            val className = GenerationClassName(
                xmlTag.name.removePrefix(settings.state.bladeComponentTagPrefix),
                "Root App module",
                mapOf("createBladeComponent.type" to type)
            )
            BladeComponentCodeGenerator(className, job, settings).runWithoutWriteAction(project, job)
        }

        /**
         * The preview shows fixed HTML text instead of running the generator.
         */
        override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor) = IntentionPreviewInfo.Html("Creates Blade Component")

        companion object {
            val BLADE_INSTANCE = CreateComponentFix("Blade only", "Create Blade component(Blade file only)")
            val BLADE_AND_CLASS_INSTANCE = CreateComponentFix("Class and blade", "Create Blade component(Class and Blade file)")
        }
    }
}
