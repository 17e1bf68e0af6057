/*
 * First popup step, listing replacement contracts by presentable FQN with their type icon.
 * Choosing one opens the placement step for that contract and passes the same callback through
 * unchanged; no code is edited at this stage.
 */
package com.selvotec.plugin.extension.intentions.convert_facades

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import javax.swing.Icon

class FacadeContractReplacementSelectionListStep(
    private val project: Project,
    contracts: List<FacadeDependency>,
    private val existingCandidatesProvider: (FacadeDependency) -> List<ExistingDependencyCandidate>,
    private val onChosenCallback: (DependencyPlacementChoice, FacadeDependency) -> Unit
) : BaseListPopupStep<FacadeDependency>(
    "Select Replacement Contract",
    contracts
) {
    override fun getIconFor(value: FacadeDependency): Icon = value.type.icon
    override fun getTextFor(value: FacadeDependency): String = value.fqn.presentableFqn

    /**
     * Existing candidates are looked up only for the chosen contract, at selection time. A
     * non-null return moves the popup on to the placement list.
     */
    override fun onChosen(selectedValue: FacadeDependency, finalChoice: Boolean): PopupStep<*> {
        return FacadeContractDependencyPositionListStep(
            project,
            selectedValue,
            existingCandidatesProvider(selectedValue),
            onChosenCallback
        )
    }
}
