/*
 * Builds the form container for the JavaScript settings page. Each editor is wired to a getter and
 * setter on the project's JsSettings, so the form reads and writes those properties directly. The
 * editors cover route completion, route inspection suppression, localization completion and Vite
 * directories, and they appear in the order they are added. Vite directory entries are edited
 * through ViteFolderStringEdit instead of as plain text.
 */
package com.selvotec.plugin.js.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.js.JsSettings
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.multipleStrings.MultipleStringContainerEditor

internal fun createContainer(project: Project): FormContainer {
    val container = createFormContainer()
    // If JsSettings.getInstance returns null, the empty container is returned, so the page shows
    // no editors instead of failing.
    val jsSettings = JsSettings.getInstance(project) ?: return container
    // Each getter lambda reads JsSettings when an editor calls it, so editors see the current
    // setting rather than a value captured here.
    container.add(
        BooleanContainerEditor("Complete Laravel routes in JavaScript code",
            { jsSettings.completeRoutes },
            { jsSettings.completeRoutes = it }),
        MultipleStringContainerEditor(container, project, "Route name functions",
            { jsSettings.routeNameFunctions },
            { jsSettings.routeNameFunctions = it },
            "Route name function",
            "Route name functions",
            false
        ),
        BooleanContainerEditor("Suppress \"Unresolved function\" inspection for \"route\" function calls",
            { jsSettings.suppressUnresolvedRouteFunction },
            { jsSettings.suppressUnresolvedRouteFunction = it }),
        BooleanContainerEditor("Complete Laravel localization keys in JavaScript code",
            { jsSettings.completeTranslation },
            { jsSettings.completeTranslation = it }),
        MultipleStringContainerEditor(container, project, "Localization functions",
            { jsSettings.translationFunctions },
            { jsSettings.translationFunctions = it },
            "Localization function",
            "Localization functions",
            false
        ),
        MultipleStringContainerEditor(container, project, "Vite directories",
            { jsSettings.viteDirectories },
            { jsSettings.viteDirectories = it },
            "Vite directory",
            "Vite directories",
            false,
            stringEdit = ViteFolderStringEdit()
        )
    )
    return container
}
