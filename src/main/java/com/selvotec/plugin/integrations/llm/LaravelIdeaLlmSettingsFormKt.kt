/*
 * This builds the LLM settings form: a new form container filled with editors bound to the
 * application-wide LaravelIdeaLlmSettings service.
 */
@file:JvmName("LaravelIdeaLlmSettingsFormKt")

package com.selvotec.plugin.integrations.llm

import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.FormContainer

internal fun createContainer(): FormContainer {
    val container = createFormContainer()
    LaravelIdeaLlmSettings.instance.addEditors(container)
    return container
}
