/*
 * Checks that each custom generation stored in the code generation settings becomes an IDE action
 * registered under the registrar's id prefix, with "Laravel: " before its title. It also checks
 * that running update on one of these actions, for a project with Laravel support on, shows and
 * enables the action.
 */
package com.selvotec.plugin.generation.actions.registrar

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.generation.models.settings.customGenerations.CustomGeneration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GenerationActionsRegistrarTest {
    @Test
    fun `each custom generation made on the settings page gets its own action, enabled for the project`() {
        val settings = EmptyLaravelProject.settings(laravelVersion = 12)
        settings.state.manualEnabled = true // Laravel support switched on by hand, as on the settings page
        settings.stopInstalling()
        val dto = CustomGeneration(title = "Dto")
        settings.codeGeneration.customGenerations = listOf(CustomGeneration(title = "Action"), dto)
        settings.codeGeneration.updateCodeGenerations(settings)

        val titles = ActionManager.getInstance().getActionIdList(GenerationActionsRegistrar.ACTION_ID_PREFIX)
            .map { ActionManager.getInstance().getAction(it).templatePresentation.text }
        // Other actions may share the prefix, so only the two titles made here are compared.
        // Sorting means the order of the id list is not relied on.
        assertEquals(listOf("Laravel: Action", "Laravel: Dto"), titles.filter { it in setOf("Laravel: Action", "Laravel: Dto") }.sorted())

        // The data context answers only the project key. The update call can therefore see nothing
        // but the project whose settings were switched on above.
        val event = AnActionEvent({ if (it == CommonDataKeys.PROJECT.name) settings.project else null }, Presentation(), "test", null)
        ActionManager.getInstance().getAction(GenerationActionsRegistrar.getGenerationActionId(dto.id)).update(event)
        assertTrue(event.presentation.isEnabledAndVisible)
    }
}
