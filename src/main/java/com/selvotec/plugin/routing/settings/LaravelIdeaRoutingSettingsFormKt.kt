/*
 * Builds the routing settings form by binding editors, through getter and setter lambdas, to two
 * stores: the application-wide LaravelRoutingGlobalSettings for hints and navigation, and this
 * project's routing state for name-guessing delimiters. The container is created first. The fixed
 * editors are then added in display order. Finally the project state appends its server address
 * editors, and the filled container is returned.
 */
@file:JvmName("LaravelIdeaRoutingSettingsFormKt")

package com.selvotec.plugin.routing.settings

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.routing.LaravelRouting
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ComboBoxContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.ui.NullValidator

internal fun createContainer(project: Project): FormContainer {
    val container = createFormContainer()

    // The delimiter editors write to this project's LaravelIdeaSettings state, so they change only
    // this project.
    val projectState: LaravelRouting = LaravelIdeaSettings.getInstance(project).state.routing
    // An application service rather than project state, so the hint toggles and navigation target
    // are not tied to this project.
    val globalState = LaravelRoutingGlobalSettings.getInstance()
    // Each editor reads and writes the live field through its lambdas. The combo box stores one of
    // the three companion constants and shows its label. Its last argument,
    // ROUTE_NAME_DECLARATION, matches the global field's initial value.
    container.add(
        BooleanContainerEditor(
            "Show route actions",
            { globalState.showRouteActions },
            { globalState.showRouteActions = it },
            toolTipText = "<html>Show hints <strong>Route::get() [here]</strong></html>"
        ),
        BooleanContainerEditor(
            "Show controller method routes",
            { globalState.showControllerRoutes },
            { globalState.showControllerRoutes = it },
            toolTipText = "<html>Show hints <strong>public function index() [here]</strong></html>"
        ),
        BooleanContainerEditor(
            "Show route name hints",
            { globalState.showRouteNameHints },
            { globalState.showRouteNameHints = it },
            toolTipText = "<html>Show hints <strong>route('name' [here])</strong></html>"
        ),
        ComboBoxContainerEditor(
            "route('click') \"Go To Declaration\" target",
            { globalState.routeNameTarget },
            { globalState.routeNameTarget = it },
            listOf(
                LaravelRoutingGlobalSettings.ROUTE_NAME_DECLARATION to "Route declaration",
                LaravelRoutingGlobalSettings.ROUTE_NAME_CONTROLLER to "Route target (controller, view, etc.)",
                LaravelRoutingGlobalSettings.ROUTE_NAME_BOTH to "Route declaration and target",
            ),
            LaravelRoutingGlobalSettings.ROUTE_NAME_DECLARATION,
        ),
        StringContainerEditor(
            "Guess routing name main delimiter",
            { projectState.guessMainDelimiter },
            { projectState.guessMainDelimiter = it },
            NullValidator.INSTANCE,
        ),
        StringContainerEditor(
            "Guess routing name secondary delimiter",
            { projectState.guessSecondaryDelimiter },
            { projectState.guessSecondaryDelimiter = it },
            NullValidator.INSTANCE,
        )
    )
    // Runs after the fixed editors are added, letting the project state put its own server address
    // editors into the same container.
    projectState.addServerAddressEditors(project, container)

    return container
}
