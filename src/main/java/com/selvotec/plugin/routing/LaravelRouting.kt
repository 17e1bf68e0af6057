/*
 * Holds per-project routing preferences: delimiters used for guessing route names and how the
 * development server address is chosen. setServerAddress stores the choice and marks in the
 * project's properties that a choice was made, which isServerAddressSet later reads.
 * getServerAddress turns the choice into a URL, and addServerAddressEditors adds the form controls
 * that read and write these fields.
 */
package com.selvotec.plugin.routing

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.FixedClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ComboBoxContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.container.editors.conditional.ConditionalEditor
import com.lorlalin.plugin_pack.ui.NullValidator

private const val SERVER_ADDRESS_KEY = "laravel_routing.server_address"

@FixedClass
class LaravelRouting {

    enum class ServerAddress {
        DefaultServe,
        FromConfig,
        Custom
    }

    var guessMainDelimiter = "."
    var guessSecondaryDelimiter = "-"

    /**
     * Stays DefaultServe until setServerAddress is called.
     */
    var serverAddress = ServerAddress.DefaultServe
    var customServerAddress: String = "http://127.0.0.1:8000"

    fun isServerAddressSet(project: Project) =
        PropertiesComponent.getInstance(project).isValueSet(SERVER_ADDRESS_KEY)

    fun setServerAddress(project: Project, value: ServerAddress) {
        serverAddress = value
        // Only a true flag goes to the project properties; the chosen value itself stays in
        // serverAddress.
        PropertiesComponent.getInstance(project).setValue(SERVER_ADDRESS_KEY, true)
    }

    fun getServerAddress(settings: LaravelIdeaSettings) = when (serverAddress) {
        ServerAddress.DefaultServe -> "http://127.0.0.1:8000"
        ServerAddress.FromConfig -> settings.config.getConfigValue("app.url")?.value ?: "http://localhost"
        ServerAddress.Custom -> customServerAddress
    }

    // Containers

    fun addServerAddressEditors(project: Project, container: FormContainer) {
        // The combo box writes through setServerAddress, so choosing in the form also sets the
        // project flag; the string editor writes customServerAddress directly and is passed to
        // ConditionalEditor with Custom as the selected value.
        container.add(
            ConditionalEditor(
                ComboBoxContainerEditor(
                    "Server Address", { serverAddress }, { setServerAddress(project, it) },
                    listOf(
                        ServerAddress.DefaultServe to "Default Artisan Server (http://127.0.0.1:8000)",
                        ServerAddress.FromConfig to "Get Server from config (\"app.url\" config value)",
                        ServerAddress.Custom to "Custom Server"
                    ),
                    ServerAddress.DefaultServe,
                    selectedValue = ServerAddress.Custom
                ),
                listOf(
                    StringContainerEditor(
                        "Custom Server Address", { customServerAddress }, { customServerAddress = it },
                        NullValidator.INSTANCE,
                    )
                )
            )
        )
    }
}
