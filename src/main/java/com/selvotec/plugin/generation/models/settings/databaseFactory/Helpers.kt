/*
 * Adds the faker-related editors shared by both database factory settings classes to a form. Each
 * editor reads and writes a field of `settings.codeGeneration` through getter and setter lambdas,
 * so changes made in the form land directly on those shared settings. The function is called from
 * both `addAdditionalEditors` overrides after their super call.
 */
package com.selvotec.plugin.generation.models.settings.databaseFactory

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.RadioButtonsContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.container.editors.conditional.ConditionalEditor
import com.lorlalin.plugin_pack.ui.NotEmptyValidator

fun addFactoryEditors(
    settings: LaravelIdeaSettings,
    container: FormContainer,
) {
    // The radio buttons map `fakerUseMethods` true to method style, as in `faker->word()`, and
    // false to field style, as in `faker->word`.
    container.add(
        RadioButtonsContainerEditor(
            "Faker call style",
            { settings.codeGeneration.fakerUseMethods },
            { settings.codeGeneration.fakerUseMethods = it },
            listOf(
                true to "method: faker->word()",
                false to "field: faker->word",
            ),
            false
        ),
        ConditionalEditor(
            BooleanContainerEditor(
                "Use global faker function",
                { settings.codeGeneration.useGlobalFakerCall },
                { settings.codeGeneration.useGlobalFakerCall = it },
                toolTipText = "Use some global faker function, instead of \$this->faker, for example"
            ),
            listOf(
                StringContainerEditor(
                    "Faker global function",
                    { settings.codeGeneration.globalFakerCall },
                    { settings.codeGeneration.globalFakerCall = it },
                    NotEmptyValidator.INSTANCE
                ),
            ),
        ),
    )
}
