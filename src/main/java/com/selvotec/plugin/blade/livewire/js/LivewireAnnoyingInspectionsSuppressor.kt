/*
 * Hides the JavaScript unresolved-reference inspection inside Blade templates that look like
 * Livewire views. isSuppressedFor returns true only when all of these hold: the tool id matches,
 * the Laravel and Livewire settings exist and are enabled, the suppression option is on, and the
 * file ends in .blade.php. Its project-relative path must also lie under a Livewire view root or
 * contain a livewire or components directory. No suppress actions are offered.
 */
package com.selvotec.plugin.blade.livewire.js

import com.intellij.codeInspection.InspectionSuppressor
import com.intellij.codeInspection.SuppressQuickFix
import com.intellij.psi.PsiElement
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.extension.settings.laravelSettings

private const val UNDEFINED_REFERENCE_ID = "JSUnresolvedReference"

class LivewireAnnoyingInspectionsSuppressor : InspectionSuppressor {
    override fun isSuppressedFor(element: PsiElement, toolId: String): Boolean {
        // Every other inspection passes through untouched, whatever the settings say.
        if (toolId != UNDEFINED_REFERENCE_ID) return false

        val settings = element.laravelSettings() ?: return false
        val livewireSettings = LivewireSettings.getInstance(element.project) ?: return false
        if (!livewireSettings.enabled()) return false

        if (!livewireSettings.suppressJavascriptInspections) {
            return false
        }

        val file = element.containingFile?.originalFile ?: return false

        if (!file.name.endsWith(".blade.php")) {
            return false
        }

        // The path is resolved from the element's original file, so injected fragments are judged
        // by their host template. For example, "resources/views/livewire/counter.blade.php"
        // contains "/livewire/" and is suppressed even when it lies under no view root.
        val relPath = settings.getInProjectPath(element.originalElement?.containingFile) ?: return false

        // check blade file path in livewire view roots
        if (livewireSettings.components.roots.viewRoots.any { relPath.startsWith(it) }) {
            return true
        }

        // check blade file path for livewire/ or components/ directories
        return relPath.contains("/livewire/") || relPath.contains("/components/")
    }

    override fun getSuppressActions(element: PsiElement?, toolId: String): Array<out SuppressQuickFix> {
        return SuppressQuickFix.EMPTY_ARRAY
    }
}
