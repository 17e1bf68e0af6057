/*
 * Quick fix for an unknown component name: it opens the code generation dialog of the subclass's
 * generationId with the name prefilled, then runs that generation with the class name the dialog
 * returns. A namespaced name also prefills the view directory option with that namespace's first
 * view root.
 */
package com.selvotec.plugin.blade.livewire.inspections

import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.generation.ui.CodeGenerationDialog
import com.selvotec.plugin.packages.getPackageIfEnabled

/** Opens the generation dialog of a Livewire 4 file component (single- or multi-file) for an unknown component name. */
abstract class BaseCreateLivewireFileComponentFix(
    private val componentName: String,
) : PhpQuickFixBase() {
    /**
     * Key of the code generation settings to use; if the settings have no entry for it, the fix
     * does nothing.
     */
    abstract val generationId: String

    override fun getFamilyName(): String = "Livewire"
    /**
     * The fix shows a dialog before it generates anything, so it does not start inside a write
     * action.
     */
    override fun startInWriteAction(): Boolean = false

    override fun applyFix(
        project: Project,
        descriptor: ProblemDescriptor,
    ) {
        if (componentName.isEmpty()) return

        val settings = project.laravelSettings() ?: return
        val generationSettings = settings.getCodeGenerationSettings(generationId) ?: return
        // For "admin::users.list" the namespace is "admin" and the default name is "users.list"; a
        // name without "::" has no namespace and keeps the whole name.
        val namespace = componentName.substringBefore("::", "")
        // "namespace::name" components go under that namespace's view root
        val viewRoot = project.getPackageIfEnabled(LivewireSettings::class.java)?.components?.roots
            ?.getViewRootsForNamespace(namespace)?.firstOrNull()
        val className =
            CodeGenerationDialog(
                settings,
                generationSettings,
                defaultName = componentName.substringAfter("::", componentName),
                defaultOptionValues = viewRoot?.let { mapOf("createLivewireFileComponent.viewDirectory" to it) } ?: mapOf(),
            ).result ?: return
        // A cancelled dialog returns null and ends the fix above, so generation runs only with a
        // confirmed name.
        generationSettings.run(settings, className)
    }
}
