/*
 * Builds the helper code settings form as a container of editors, each bound to one setting
 * through a getter and a setter lambda. Values live in three stores: IDE-wide global settings, the
 * project's shared helperCode settings and the personal helperCode settings. Everything except the
 * Eloquent preview toggle is nested in two ConditionalEditor levels, controlled first by the
 * global generate toggle and then by the project one. Some setters clean input before storing it:
 * the directory is trimmed, and artisan commands are trimmed with blank entries dropped, so ["
 * migrate ", "", "  "] is stored as ["migrate"].
 */
package com.selvotec.plugin.helperCodeGeneration.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.DirectoryValidator
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.helperCodeGeneration.LaravelHelperCodeGlobalSettings
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ComboBoxContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.container.editors.TitleSeparatorContainerEditor
import com.lorlalin.plugin_pack.container.editors.conditional.ConditionalEditor
import com.lorlalin.plugin_pack.container.editors.multipleStrings.MultipleStringContainerEditor
import com.lorlalin.plugin_pack.container.editors.multipleStrings.StringListContainerEditor
import com.lorlalin.plugin_pack.container.editors.valueEdit.ValueEditBuilder

/**
 * Editors are added inside apply, so the container is the receiver handed to the multi-string
 * editors below, and it is returned whether or not anything was added.
 */
internal fun createContainer(project: Project) = createFormContainer().apply {
    // When no global settings instance is available, the lambda returns early and the page shows
    // an empty container instead of failing.
    val globalSettings = LaravelHelperCodeGlobalSettings.getInstance() ?: return@apply
    val settings = LaravelIdeaSettings.getInstance(project)
    // Two project stores exist: helperCode on the settings object, shared, and helperCode under
    // personalSettings(); each editor below binds to exactly one of them, e.g. the directory is
    // personal while table prefixes are shared.
    val commonSettings = settings.helperCode
    val personalSettings = settings.personalSettings().helperCode
    // Both toggles are kept in locals because each becomes the controlling editor of a
    // ConditionalEditor further down rather than being added directly.
    val generateHelperEditor =
        BooleanContainerEditor("Generate Helper Code (globally in the IDE)", { globalSettings.generateHelperCode }, {
            // getInstance takes no project, so this value is not tied to the current project.
            globalSettings.generateHelperCode = it
        })
    val projectHelperCodeEditor =
        BooleanContainerEditor("Generate Helper Code (in this project)", { personalSettings.generateHelperCode }, {
            // Stored per user for this project, next to the include-path flag, the directory, the
            // docs target and the post-generation commands.
            personalSettings.generateHelperCode = it
        })
    // The preview toggle sits outside both conditional wrappers. Inside them, the model properties
    // combo stores a key (helper, in_place or in_place_overwrite) while showing its label, with
    // helper as the default; the date class field is nested under its own manual-setup toggle; the
    // ignore-file flag, date options, decimal and nullable flags, table prefixes and facade
    // aliases go to the shared settings, while the include-path flag, directory, docs target and
    // artisan commands go to the personal ones.
    add(
        BooleanContainerEditor(
            "Show Eloquent model preview",
            { globalSettings.showEloquentModel },
            { globalSettings.showEloquentModel = it },
            toolTipText = "Shows Eloquent model preview instead of Eloquent helper code"
        ),
        ConditionalEditor(
            generateHelperEditor,
            listOf(
                ConditionalEditor(
                    projectHelperCodeEditor,
                    listOf(
                        BooleanContainerEditor(
                            "Automatically add helper code directory to PHP Include path",
                            { personalSettings.addDirectoryToPhpIncludePath },
                            { personalSettings.addDirectoryToPhpIncludePath = it },
                            toolTipText = "The same happens with PHP composer packages"
                        ),
                        StringContainerEditor(
                            "Helper files directory",
                            { personalSettings.directory },
                            {
                                // Only leading and trailing whitespace is removed, so " helpers "
                                // is saved as "helpers", and an all-blank entry is saved as an
                                // empty string.
                                val value = it.trim()
                                personalSettings.directory = value
                            },
                            DirectoryValidator()
                        ),
                        BooleanContainerEditor(
                            "Add .gitignore file to helper directory",
                            { commonSettings.addIgnoreFile },
                            { commonSettings.addIgnoreFile = it },
                        ),
                        TitleSeparatorContainerEditor("Eloquent"),
                        ComboBoxContainerEditor(
                            "Generated model properties",
                            { personalSettings.modelsDocsTarget },
                            { personalSettings.modelsDocsTarget = it },
                            listOf(
                                "helper" to "Only in helper files",
                                "in_place" to "In model files, preserving hand-written phpDocs",
                                "in_place_overwrite" to "In model files, overwriting all phpDocs"
                            ),
                            "helper",
                            toolTipText = "Where to write the generated @property tags:\n" +
                                " \"Keeping hand-written phpDocs\" preserves your comments;\n" +
                                " \"overwriting all phpDocs\" replaces the whole model PhpDoc each run. \n" +
                                "Vendor models are never touched."
                        ),
                        ConditionalEditor(
                            BooleanContainerEditor(
                                "Setup date class manually",
                                { commonSettings.useProvidedDateClass },
                                { commonSettings.useProvidedDateClass = it },
                                toolTipText = "By default, Laravel Idea tries to fetch the class automatically. " +
                                    "Illuminate\\Support\\Carbon or Carbon\\CarbonImmutable, or something else."
                            ),
                            listOf(
                                ValueEditBuilder.createText(
                                    "Date class",
                                    { commonSettings.dateClass },
                                    { commonSettings.dateClass = it }
                                ).build()
                            )
                        ),
                        BooleanContainerEditor(
                            "Mark decimal values as string",
                            { commonSettings.decimalAsString },
                            { commonSettings.decimalAsString = it },
                            toolTipText = "By default, Laravel Idea will use string|float for decimal values. " +
                                "If you want to use strings instead, enable this option."
                        ),
                        BooleanContainerEditor(
                            "Make all fields nullable",
                            { commonSettings.makeFieldsNullableByDefault },
                            { commonSettings.makeFieldsNullableByDefault = it },
                            toolTipText = "By default, Laravel Idea will calculate field nullability. " +
                                "If you want to make all fields nullable, enable this option."
                        ),
                        MultipleStringContainerEditor(
                            this,
                            project,
                            "Custom table prefixes",
                            { commonSettings.tablePrefixes },
                            { commonSettings.tablePrefixes = it },
                            "Table prefix",
                            "Table prefixes",
                            false,
                            toolTipText = "In the case of table prefixes configured not in the config.database.php file"
                        ),
                        TitleSeparatorContainerEditor("Other"),
                        BooleanContainerEditor(
                            "Generate facade aliases code",
                            { commonSettings.addFacadeAliases },
                            { commonSettings.addFacadeAliases = it },
                        ),
                        StringListContainerEditor(
                            this,
                            project,
                            "Run artisan commands after generation",
                            { personalSettings.postGenerationArtisanCommands },
                            { commands ->
                                personalSettings.postGenerationArtisanCommands = commands
                                    .map { it.trim() }
                                    .filter { it.isNotEmpty() }
                                    .toMutableList()
                            },
                            "Artisan command",
                            "Artisan commands",
                            toolTipText = "Artisan commands (without 'php artisan') run sequentially " +
                                "after helper files are regenerated. Stops at the first failing command. Leave empty to disable."
                        )
                    )
                )
            )
        )
    )
}
