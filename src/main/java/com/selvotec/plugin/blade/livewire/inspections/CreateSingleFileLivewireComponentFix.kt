/*
 * Supplies the single-file component generation id, action name and preview text to
 * BaseCreateLivewireFileComponentFix, which receives the component name unchanged.
 */
package com.selvotec.plugin.blade.livewire.inspections

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project

class CreateSingleFileLivewireComponentFix(
    componentName: String,
) : BaseCreateLivewireFileComponentFix(componentName) {
    override val generationId: String = "createLivewireSingleFileComponent"

    override fun getName(): String = "Create single-file Livewire component"

    override fun generatePreview(
        project: Project,
        previewDescriptor: ProblemDescriptor,
    ): IntentionPreviewInfo = IntentionPreviewInfo.Html("Creates single-file Livewire 4 component")
}
