/*
 * Hooks into IDE refactorings so that moving or renaming a Blade view file or a component class
 * can offer to update related tag names and view references. getListener records the old tag names
 * and view name before the refactoring, and the listener reads them again from the refactored
 * element afterwards. It builds one rename provider per changed name and asks the user through a
 * dialog unless a stored choice exists. It then runs each provider. Renames check only tag names,
 * while moves also check the view name.
 */
package com.selvotec.plugin.blade.refactoring

import com.intellij.psi.PsiElement
import com.intellij.refactoring.listeners.RefactoringElementListener
import com.intellij.refactoring.listeners.RefactoringElementListenerProvider
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.refactoring.rename.BladeComponentTagRenameProvider
import com.selvotec.plugin.blade.refactoring.rename.ElementsRenameProvider
import com.selvotec.plugin.blade.refactoring.rename.ViewReferencesRenameProvider
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.ContainerizedDialog
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerGap
import com.lorlalin.plugin_pack.container.editors.OnlyLabelEditor

class BladeRefactoringListenerProvider : RefactoringElementListenerProvider {
    override fun getListener(element: PsiElement): RefactoringElementListener? {
        val laravelSettings = element.laravelSettings() ?: return null
        val bladeSettings = BladeSettings.getInstance(element.project) ?: return null
        // A stored false choice turns the feature off, so no listener is created; null means the
        // user has not decided yet.
        if (bladeSettings.renameTagsAfterRefactoring == false) return null
        val oldBladeComponentTagNames = getBladeComponentTagNames(laravelSettings, element)
        val oldViewName = getViewName(laravelSettings, element)
        // Elements with neither component tags nor a view name get no listener.
        if (oldBladeComponentTagNames == null && oldViewName == null) return null
        return RefactoringListener(laravelSettings, oldBladeComponentTagNames, oldViewName)
    }

    private class RefactoringListener(
        private val settings: LaravelIdeaSettings,
        private val oldTagNames: List<String>?,
        private val oldViewName: String?
    ) : RefactoringElementListener {
        override fun elementMoved(element: PsiElement) {
            processElement(element, true)
        }

        override fun elementRenamed(element: PsiElement) {
            processElement(element, false)
        }

        private fun processElement(element: PsiElement, includeViewRenames: Boolean) {
            val renameProviders = if (includeViewRenames) {
                // Only moves add view-reference providers; a rename passes false and checks
                // component tags alone.
                getBladeComponentRenameProviders(element) + getViewRenameProviders(element)
            } else {
                getBladeComponentRenameProviders(element)
            }
            if (!askUserToRename(renameProviders)) {
                return
            }
            val project = settings.project
            renameProviders.parallelStream().forEach { renameProvider ->
                renameProvider.processWithUi(project)
            }
        }

        private fun getBladeComponentRenameProviders(element: PsiElement): List<ElementsRenameProvider<*>> {
            if (oldTagNames == null || oldTagNames.isEmpty()) {
                return emptyList()
            }

            val newTagNames = getBladeComponentTagNames(settings, element) ?: return emptyList()
            // Tags are paired by position, so lists of different lengths produce no renames. With
            // equal lengths, only pairs that differ get a provider; for example, old [a, b] and
            // new [c, b] give one provider, renaming a to c.
            if (newTagNames.size != oldTagNames.size) return emptyList()
            return oldTagNames.zip(newTagNames).filter { (a, b) -> a != b }
                .map { (a, b) -> BladeComponentTagRenameProvider(settings.project, a, b) }
        }

        private fun getViewRenameProviders(element: PsiElement): List<ElementsRenameProvider<*>> {
            if (oldViewName.isNullOrEmpty()) {
                return emptyList()
            }
            val newViewName = getViewName(settings, element) ?: return emptyList()
            if (oldViewName == newViewName) return emptyList()
            return listOf(ViewReferencesRenameProvider(settings.project, oldViewName, newViewName))
        }

        /**
         * Returns false without a dialog when no provider exists. Otherwise a stored setting
         * answers directly, and the dialog listing each provider's rename text is shown only when
         * no setting is stored.
         */
        private fun askUserToRename(renameProviders: List<ElementsRenameProvider<*>>): Boolean {
            if (renameProviders.isEmpty()) {
                return false
            }
            BladeSettings.getInstance(settings.project)?.renameTagsAfterRefactoring?.let {
                return it
            }
            val container = createFormContainer()

            container.add(OnlyLabelEditor("Do you want to search and rename?"))
            container.add(ContainerGap(20))
            renameProviders.forEach { provider ->
                container.add(OnlyLabelEditor(provider.getRenameString()))
            }
            container.add(ContainerGap(20))
            var dontAskAgain = false
            container.add(
                BooleanContainerEditor("Dont ask again",
                    {
                        dontAskAgain
                    }, {
                        dontAskAgain = it
                    })
            )

            val yesNoDialog = ContainerizedDialog(
                settings.project, "Rename", "rename_laravel_related_items",
                okText = "Rename", cancelText = "No"
            ) {
                container
            }
            val result = yesNoDialog.showAndGet()

            // Ticking the checkbox stores the answer, so later refactorings skip the dialog; a
            // stored No also stops getListener from creating listeners.
            if (dontAskAgain) {
                BladeSettings.getInstance(settings.project)?.renameTagsAfterRefactoring = result
            }
            return result
        }
    }
}
