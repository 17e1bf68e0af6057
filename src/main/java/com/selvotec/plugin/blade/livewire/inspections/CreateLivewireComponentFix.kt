/*
 * Generates a Livewire class component for an unresolved component name. applyFix splits an
 * optional "namespace::name" prefix and, if there is one, asks resolveNamespaceSelection for a
 * directory and a prefilled class path. If that lookup fails, the dialog gets the bare relative
 * name and no directory. It then opens CodeGenerationDialog and runs the "createLivewireComponent"
 * generation settings with the class name it returns. startInWriteAction is false, so the dialog
 * is shown before anything is generated.
 */
package com.selvotec.plugin.blade.livewire.inspections

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase
import com.selvotec.plugin.blade.components.getBladeClassNameFromTag
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.ui.CodeGenerationDialog
import com.selvotec.plugin.packages.getPackageIfEnabled

class CreateLivewireComponentFix(
    private val componentName: String,
) : PhpQuickFixBase() {
    override fun getName(): String = "Create Livewire class component"
    override fun getFamilyName(): String = "Livewire"
    override fun startInWriteAction(): Boolean = false

    override fun applyFix(
        project: Project,
        descriptor: ProblemDescriptor,
    ) {
        // An empty name has nothing to prefill or generate, so the fix does nothing.
        if (componentName.isEmpty()) return

        val settings = project.laravelSettings() ?: return
        val generationSettings = settings.getCodeGenerationSettings("createLivewireComponent") ?: return
        // For "admin::users.list" this gives namespace "admin" and relativeName "users.list". For
        // "users.list" with no "::", namespace is "" and relativeName is the whole string.
        val namespace = componentName.substringBefore("::", "")
        val relativeName = componentName.substringAfter("::", componentName)
        val dialogSelection =
            if (namespace.isNotEmpty()) {
                resolveNamespaceSelection(project, settings, namespace, relativeName)
            } else {
                null
            }
        // A resolved namespace replaces the plain relative name with a path relative to the app
        // namespace.
        val prefillName = dialogSelection?.prefillName ?: relativeName
        val className =
            CodeGenerationDialog(
                settings,
                generationSettings,
                defaultName = prefillName,
                defaultOptionValues =
                    mapOf(
                        "createLivewireComponent.inline" to "",
                        "createLivewireComponent.view" to "livewire.",
                    ),
                providedDirectory = dialogSelection?.directory,
            ).result ?: return
        generationSettings.run(settings, className)
    }

    /**
     * Returns null on any failed step: Livewire disabled, no class namespace for the view
     * namespace, a namespace outside the app namespace, or no app directory. In each of those
     * cases applyFix falls back to its defaults.
     */
    private fun resolveNamespaceSelection(
        project: Project,
        settings: LaravelIdeaSettings,
        namespace: String,
        name: String,
    ): NamespaceDialogSelection? {
        val livewireSettings = project.getPackageIfEnabled(LivewireSettings::class.java) ?: return null
        val componentNamespace =
            livewireSettings.components.roots
                .getClassNamespaceForNamespace(namespace)
                ?.getNormalizedNamespace() ?: return null
        val appNamespace = settings.appNamespaceFqn.value.getNormalizedNamespace()
        val appNamespacePrefix = "$appNamespace\\"
        // The returned directory is the app root and the prefill is relative to the app namespace,
        // so only namespaces inside it can be expressed this way.
        if (!componentNamespace.startsWith(appNamespacePrefix)) return null
        val appRoot = settings.getProjectFile(settings.state.appDirectory) ?: return null
        val relativeNamespace =
            componentNamespace
                .removePrefix(appNamespacePrefix)
                .replace('\\', '/')
        // If the normalized component namespace is App\Livewire\Admin and the app namespace is
        // App, this yields "Livewire\Admin\" followed by the class name derived from the tag. The
        // final replace turns every slash, including any from the tag-derived part, into a
        // backslash.
        val prefillName =
            "$relativeNamespace/${
                getBladeClassNameFromTag(name)
            }"
                .replace('/', '\\')

        return NamespaceDialogSelection(appRoot, prefillName)
    }

    override fun generatePreview(
        project: Project,
        previewDescriptor: ProblemDescriptor,
    ): IntentionPreviewInfo = IntentionPreviewInfo.Html("Creates Livewire component")

    /**
     * Pairs the directory for the dialog with the name to prefill it with.
     */
    private class NamespaceDialogSelection(
        val directory: VirtualFile,
        val prefillName: String,
    )
}
