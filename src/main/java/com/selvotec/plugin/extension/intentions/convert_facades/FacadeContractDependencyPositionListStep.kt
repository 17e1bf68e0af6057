/*
 * Second popup step for one chosen contract, listing where its dependency can come from. When a
 * row is picked, the chosen placement and the contract are passed to the callback inside a write
 * command, and the popup then ends.
 */
package com.selvotec.plugin.extension.intentions.convert_facades

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.selvotec.plugin.common.threading.runWriteCommand
import javax.swing.Icon

class FacadeContractDependencyPositionListStep(
    private val project: Project,
    private val contract: FacadeDependency,
    existingCandidates: List<ExistingDependencyCandidate>,
    private val onChosenCallback: (DependencyPlacementChoice, FacadeDependency) -> Unit
) : BaseListPopupStep<DependencyPlacementChoice>(
    "Select Dependency Placement",
    existingCandidates.map { DependencyPlacementChoice.ExistingDependencyPlacement(it) } +
    listOf(
        DependencyPlacementChoice.NewDependencyPlacement(DependencyPlacement.CONSTRUCTOR),
        DependencyPlacementChoice.NewDependencyPlacement(DependencyPlacement.METHOD)
    )
) {
    override fun getIconFor(value: DependencyPlacementChoice): Icon = value.icon
    override fun getTextFor(value: DependencyPlacementChoice): String = value.text
    override fun onChosen(selectedValue: DependencyPlacementChoice, finalChoice: Boolean): PopupStep<*>? {
        // The callback edits code, so it runs as an undoable write command under this name.
        runWriteCommand(project, "Creating dependency") {
            onChosenCallback(selectedValue, contract)
        }
        // Null means there is no further step, so the popup closes.
        return null
    }
}
