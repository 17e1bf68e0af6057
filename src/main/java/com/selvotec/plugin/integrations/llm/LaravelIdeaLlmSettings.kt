/*
 * These are application-wide, persisted options for the LLM integration, stored in
 * selvotec_global.xml under "LaravelIdea.Llm". The component holds a single flag and is its own
 * state. getState returns this, and loadState copies the saved values onto this instance.
 * addEditors binds the flag to a boolean editor through getter and setter lambdas, so form edits
 * write straight into the service.
 */
package com.selvotec.plugin.integrations.llm

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor

@State(
    name = "LaravelIdea.Llm",
    storages = [Storage("selvotec_global.xml")],
    category = SettingsCategory.PLUGINS
)
class LaravelIdeaLlmSettings : PersistentStateComponent<LaravelIdeaLlmSettings> {

    /**
     * This defaults to true, so generation after agent runs happens until it is turned off. The
     * flag is read on every agent finish.
     */
    var generateHelperCodeAfterAgentFinished = true

    fun addEditors(container: FormContainer) {
        container.add(
            BooleanContainerEditor(
                "Generate Helper Code when agent's job done",
                { generateHelperCodeAfterAgentFinished },
                { generateHelperCodeAfterAgentFinished = it },
                toolTipText = "Works for IntelliJ based agents: AI chat, Junie, etc."
            )
        )
    }

    companion object {
        /**
         * Each access fetches the registered application service.
         */
        val instance: LaravelIdeaLlmSettings
            get() =  ApplicationManager.getApplication().getService(LaravelIdeaLlmSettings::class.java)
    }

    override fun getState() = this
    /**
     * Saved values are copied into the existing instance rather than replacing it, so references
     * obtained through instance stay current.
     */
    override fun loadState(state: LaravelIdeaLlmSettings) = XmlSerializerUtil.copyBean(state, this)
}
