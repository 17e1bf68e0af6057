/*
 * Keeps the IDE's registered actions in step with the configured code generations. Each generation
 * gets one action whose id is the shared prefix plus the generation id, and it is registered only
 * if no action already uses that id. Afterwards, every action under the prefix whose generation is
 * no longer configured is unregistered, so repeated calls converge on the current settings.
 */
package com.selvotec.plugin.generation.actions.registrar

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.extensions.PluginId
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

object GenerationActionsRegistrar {
    const val ACTION_ID_PREFIX = "com.selvotec.plugin.generation.create."
    private val pluginId = PluginId.getId("com.selvotec.plugin")

    fun syncActions(settings: LaravelIdeaSettings) {
        val actionManager = ActionManager.getInstance()

        val generations = settings.codeGeneration.allGenerations

        // If two generations share an id, associateBy keeps the last one, so only that generation
        // gets an action.
        val generationActionIds = generations.associateBy { getGenerationActionId(it.id) }

        // Both the register pass and the unregister pass run under one lock on this object, so
        // concurrent syncs cannot interleave them.
        synchronized(this) {
            generationActionIds.forEach { (actionId, generationSettings) ->
                val action = actionManager.getAction(actionId)
                // An action that already exists is left as it is, so a changed generation title
                // does not update its text.
                if (action == null) {
                    actionManager.registerAction(
                        actionId,
                        GenerationCodeAction(generationSettings.id, "Laravel: ${generationSettings.title}"),
                        pluginId
                    )
                }
            }

            actionManager.getActionIdList(ACTION_ID_PREFIX).forEach {
                if (!generationActionIds.containsKey(it)) {
                    actionManager.unregisterAction(it)
                }
            }
        }
    }

    fun getGenerationActionId(generationId: String) = "$ACTION_ID_PREFIX$generationId"
}
