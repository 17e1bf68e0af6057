/*
 * Builds the Line Markers settings form: an intro label, a small gap, then one checkbox editor for
 * each flag of LaravelLineMarkersSettings. Each editor gets a getter lambda and a setter lambda.
 * Both are bound to the application-level settings instance, so the form reads and writes the
 * flags on that shared object.
 */
@file:JvmName("LaravelLineMarkersSettingsFormKt")

package com.selvotec.plugin.extension.lineMarkers

import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerGap
import com.lorlalin.plugin_pack.container.editors.OnlyLabelEditor

internal fun createContainer(): FormContainer = createFormContainer().apply {
    // Fetched once, when the form is built; every lambda below captures this same instance.
    val lineMarkersSettings = LaravelLineMarkersSettings.getInstance()
    // The editors are listed in a different order from the fields in the settings class, for
    // example views before event. Each setter uses it!!, so a null checkbox value throws a
    // NullPointerException instead of being stored.
    add(
        OnlyLabelEditor("<html>Line markers (gutter icons) are shown on the left side of the code editor.<br>Laravel Idea shows some related code parts to navigate there.</html>"),
        ContainerGap(5),

        BooleanContainerEditor(
            "Eloquent model related classes",
            { lineMarkersSettings.eloquent },
            { lineMarkersSettings.eloquent = it!! },
        ),

        BooleanContainerEditor(
            "Blade view Find Usages",
            { lineMarkersSettings.views },
            { lineMarkersSettings.views = it!! },
        ),

        BooleanContainerEditor(
            "Controller method declarations in route file",
            { lineMarkersSettings.routes },
            { lineMarkersSettings.routes = it!! },
        ),

        BooleanContainerEditor(
            "Event listeners",
            { lineMarkersSettings.event },
            { lineMarkersSettings.event = it!! },
        ),

        BooleanContainerEditor(
            "Database seeds runner",
            { lineMarkersSettings.seeds },
            { lineMarkersSettings.seeds = it!! },
        ),

        BooleanContainerEditor(
            "Artisan command runner",
            { lineMarkersSettings.artisanCommands },
            { lineMarkersSettings.artisanCommands = it!! },
        ),

        BooleanContainerEditor(
            "Database migrations runner",
            { lineMarkersSettings.migrations },
            { lineMarkersSettings.migrations = it!! },
        ),

        BooleanContainerEditor(
            "Package related classes(Filament, Nova, etc.)",
            { lineMarkersSettings.packageLineMarkers },
            { lineMarkersSettings.packageLineMarkers = it!! },
        ),

        BooleanContainerEditor(
            "Config file parents",
            { lineMarkersSettings.configFileParents },
            { lineMarkersSettings.configFileParents = it!! },
        ),
    )
}
