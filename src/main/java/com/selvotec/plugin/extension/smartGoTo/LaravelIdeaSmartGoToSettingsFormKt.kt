/*
 * Builds the form behind the "Smart Features" settings page, whose editors read and write the
 * `SmartGoToSettings` instance. Each editor gets a getter lambda and a setter lambda bound to one
 * settings property, so the form does not hold the values itself. `ConditionalEditor` groups
 * dependent editors under a boolean toggle. This covers dispatch navigation under the ide-helper
 * toggle, the builder variable name and interface choice under closure completion, and prefix and
 * postfix under Request field completion.
 */
@file:JvmName("LaravelIdeaSmartGoToSettingsFormKt")

package com.selvotec.plugin.extension.smartGoTo

import com.selvotec.plugin.extension.ui.FqnValidator
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.container.editors.conditional.ConditionalEditor
import com.lorlalin.plugin_pack.container.editors.multipleStrings.MultipleStringContainerEditor
import com.lorlalin.plugin_pack.strings.toSetByDelimiter
import com.lorlalin.plugin_pack.ui.NotEmptyValidator
import com.lorlalin.plugin_pack.ui.NullValidator

/**
 * Passed by reference to `ContainerizedConfigurable`, which calls it to create the form.
 */
internal fun createContainer(): FormContainer =
    createFormContainer().apply {
        // If no settings instance is available, `return@apply` leaves the container from
        // `createFormContainer()` without these editors instead of failing.
        val settings = SmartGoToSettings.getInstance() ?: return@apply

        // Editors are added in display order. The builder variable name uses `NotEmptyValidator`,
        // while prefix and postfix use `NullValidator`. Priority completion classes are stored as
        // a set but edited as one string: a set holding `A\Foo` and `B\Bar` is shown as
        // `A\Foo;B\Bar`, and the edited text is split back into a set by `toSetByDelimiter`, with
        // `FqnValidator` checking each entry.
        add(
            BooleanContainerEditor(
                "Go To from ->factory() to Eloquent factory class",
                { settings.eloquentFactory },
                { settings.eloquentFactory = it }
            ),
            BooleanContainerEditor(
                "Go To from ->toResource() to JSON resource class",
                { settings.jsonResource },
                { settings.jsonResource = it }
            ),
            BooleanContainerEditor(
                "Go To from (Request)->user() to User class(es)",
                { settings.requestUser },
                { settings.requestUser = it }
            ),
            ConditionalEditor(
                BooleanContainerEditor(
                    "Go To from code generated methods(\"_ide_helper_*\" files) to their real implementations",
                    { settings.ideHelperMethods },
                    { settings.ideHelperMethods = it }
                ),
                listOf(
                    BooleanContainerEditor(
                        "Go To MyJob from MyJob::dispatch() call",
                        { settings.dispatchToConstructor },
                        { settings.dispatchToConstructor = it }
                    )
                )
            ),
            ConditionalEditor(
                BooleanContainerEditor(
                    "Complete closures, like \"function (Builder \$query)\"",
                    { settings.closureCompletion },
                    { settings.closureCompletion = it }
                ),
                listOf(
                    StringContainerEditor(
                        "Builder variable name",
                        { settings.closureBuilderCompletionVariable },
                        { settings.closureBuilderCompletionVariable = it },
                        NotEmptyValidator.INSTANCE
                    ),
                    BooleanContainerEditor(
                        "Use Builder contract interfaces instead of classes",
                        { settings.closureUseBuilderInterfaces },
                        { settings.closureUseBuilderInterfaces = it }
                    )
                )
            ),
            BooleanContainerEditor(
                "Priority completion for some classes",
                { settings.priorityCompletion },
                { settings.priorityCompletion = it }
            ),
            MultipleStringContainerEditor(
                this,
                null,
                "Priority completion classes",
                { settings.priorityCompletionClasses.joinToString(";") },
                { settings.priorityCompletionClasses = it.toSetByDelimiter() },
                "Priority class name",
                "Priority class names",
                false,
                FqnValidator()
            ),
            ConditionalEditor(
                BooleanContainerEditor(
                    "Complete Eloquent fields from Request objects",
                    { settings.eloquentFieldsFromRequestCompletion },
                    { settings.eloquentFieldsFromRequestCompletion = it }
                ),
                listOf(
                    StringContainerEditor(
                        "Prefix",
                        { settings.eloquentFieldsFromRequestCompletionPrefix },
                        { settings.eloquentFieldsFromRequestCompletionPrefix = it },
                        NullValidator.INSTANCE
                    ),
                    StringContainerEditor(
                        "Postfix",
                        { settings.eloquentFieldsFromRequestCompletionPostfix },
                        { settings.eloquentFieldsFromRequestCompletionPostfix = it },
                        NullValidator.INSTANCE
                    )
                )
            )
        )
    }
