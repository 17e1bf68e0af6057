package com.selvotec.plugin.generation.actions.registrar

import com.intellij.openapi.actionSystem.ActionManager
import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.generation.models.settings.customGenerations.CustomGeneration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GenerationActionsRegistrarTest {
    @Test
    fun `each custom generation made on the settings page gets its own action`() {
        val settings = EmptyLaravelProject.settings()
        settings.codeGeneration.customGenerations = listOf(CustomGeneration(title = "Action"), CustomGeneration(title = "Dto"))
        settings.codeGeneration.updateCodeGenerations(settings)

        val titles = ActionManager.getInstance().getActionIdList(GenerationActionsRegistrar.ACTION_ID_PREFIX)
            .map { ActionManager.getInstance().getAction(it).templatePresentation.text }
        assertEquals(listOf("Laravel: Action", "Laravel: Dto"), titles.filter { it in setOf("Laravel: Action", "Laravel: Dto") }.sorted())
    }
}
