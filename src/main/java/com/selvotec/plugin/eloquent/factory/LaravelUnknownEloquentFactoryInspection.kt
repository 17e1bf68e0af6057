/*
 * Warns on a "use" of the HasFactory trait inside a model class when no Eloquent factory class can
 * be found for that model. When the inspection runs on the fly it also offers quick fixes that
 * generate the factory. This can be in the model's module, in the root app module, or both. The
 * visitor is only built when the plugin is enabled, the framework version supports class factories
 * and the createDatabaseClassFactory code generation settings exist. The CreateFactory fix reads
 * those settings again when it is applied and hands the model FQN to the factory code generator.
 */
package com.selvotec.plugin.eloquent.factory

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.inspections.PhpInspection
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpUse
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.helpers.isRealAndNotStub
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.factory.DatabaseClassFactoryCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName

class LaravelUnknownEloquentFactoryInspection : PhpInspection() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        val settings = LaravelIdeaSettings.getInstance(holder.project)
        if (settings.disabled())
            return PsiElementVisitor.EMPTY_VISITOR

        // Framework versions without class-based factories get an empty visitor, so this
        // inspection never reports anything for them.
        if (!settings.frameworkVersion().supportsClassFactories())
            return PsiElementVisitor.EMPTY_VISITOR

        val codeGenerationSettings = settings.getCodeGenerationSettings("createDatabaseClassFactory") ?: return PsiElementVisitor.EMPTY_VISITOR

        return object : PhpElementVisitor() {
            override fun visitPhpUse(use: PhpUse) {
                val classReference = use.firstChild as? ClassReference
                // Only a trait use whose class reference resolves to the HasFactory FQN is
                // checked. Every other use just continues the normal visit.
                if (classReference?.fqn != EloquentSpecificClasses.hasFactoryTraitFqn.value) {
                    super.visitPhpUse(use)
                    return
                }

                val phpClass = PsiTreeUtil.getParentOfType(use, PhpClass::class.java) ?: run {
                    super.visitPhpUse(use)
                    return
                }

                // Classes that are not real, or that are stubs, are never flagged.
                if (!phpClass.isRealAndNotStub()) {
                    super.visitPhpUse(use)
                    return
                }

                try {
                    if (EloquentFactory.findEloquentFactory(PhpIndex.getInstance(holder.project), phpClass, settings) == null) {
                        // The module is guessed from the file that holds the trait use. "Root App
                        // module" stands for the application outside any module.
                        val module = settings.moduleSystem.guessModuleName(use.containingFile.virtualFile)
                        // Batch (not on-the-fly) runs register the warning with no fixes at all.
                        val fixes = if (isOnTheFly) {
                            // Suppose a model in module Blog and inModules is enabled. The user is
                            // then offered "Create factory in the Blog module" and also "Create
                            // factory". Otherwise only the root fix is offered.
                            if (module != "Root App module" && codeGenerationSettings.inModules.get(settings))
                                arrayOf(CreateFactory(module, phpClass.fqn), CreateFactory("Root App module", phpClass.fqn))
                            else
                                arrayOf(CreateFactory("Root App module", phpClass.fqn))
                        }
                        else
                            emptyArray<CreateFactory>()
                        holder.registerProblem(
                            holder.manager.createProblemDescriptor(use, "Can't find the factory class", isOnTheFly, fixes, ProblemHighlightType.WARNING),
                        )
                    }
                } catch (e: Throwable) {}

                super.visitPhpUse(use)
            }
        }
    }

    /**
     * Holds the target module and the model FQN that the generated factory is for.
     */
    class CreateFactory(private val module: String, private val modelFqn: String) : PhpQuickFixBase() {
        override fun getName() = if (module == "Root App module") "Create factory" else "Create factory in the $module module"

        override fun getFamilyName() = "Create"

        /**
         * Settings are read again when the fix is applied. If the generation settings have since
         * disappeared, nothing is generated.
         */
        override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
            val settings = LaravelIdeaSettings.getInstance(project)
            val codeGenerationSettings = settings.getCodeGenerationSettings("createDatabaseClassFactory") ?: return

            // The new class name is the model's class name from getClassNameFromFqn with Factory
            // appended. The extra map passes the model FQN under the createDatabaseClassFactory
            // key.
            val className = GenerationClassName(modelFqn.getClassNameFromFqn() + "Factory", module, mapOf(
                "createDatabaseClassFactory" to modelFqn
            ))

            DatabaseClassFactoryCodeGenerator(className, codeGenerationSettings, settings).runWithoutWriteAction(project, codeGenerationSettings)
        }

        override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
            // The preview shows a fixed HTML description rather than the generated code.
            return IntentionPreviewInfo.Html("Creates Database Class Factory");
        }
    }
}
