/*
 * Builds the form behind the validation settings page. Each editor reads and writes one property
 * of the project's LaravelValidation settings through a getter lambda and a setter lambda. Lists
 * of method names and field names each sit next to a toggle for treating any "*Rules" member as a
 * validation member. The list of base class names is passed to a ConditionalEditor together with
 * the "Check class names" toggle.
 */
@file:JvmName("ValidationSettingsFormKt")

package com.selvotec.plugin.validation.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.ClassNameValidator
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.validation.LaravelValidation
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.conditional.ConditionalEditor
import com.lorlalin.plugin_pack.container.editors.multipleStrings.MultipleStringContainerEditor

/**
 * Builds a new container on each call. The settings object is looked up once, so every lambda
 * below works on that same instance.
 */
internal fun createContainer(project: Project): FormContainer = createFormContainer().apply {
    val schema: LaravelValidation = LaravelIdeaSettings.getInstance(project).validation
    // All three list editors check their entries with ClassNameValidator, so method names and
    // field names go through the same check as base class names.
    add(
        MultipleStringContainerEditor(
            this, project, "Rules completion method names",
            { schema.rulesMethodNames }, { schema.rulesMethodNames = it },
            "Method name", "Method names",
            true, ClassNameValidator(), "Methods for validation rules completion"
        ),
        BooleanContainerEditor(
            "Consider all \"*Rules\" methods as validation methods",
            { schema.allowMethodWithRulesSuffix }, { schema.allowMethodWithRulesSuffix = it },
            true
        ),
        MultipleStringContainerEditor(
            this, project, "Rules completion field names",
            { schema.rulesFieldNames }, { schema.rulesFieldNames = it },
            "Field name", "Field names",
            true, ClassNameValidator(), "Fields for validation rules completion"
        ),
        BooleanContainerEditor(
            "Consider all \"*Rules\" fields as validation fields",
            { schema.allowFieldWithRulesSuffix }, { schema.allowFieldWithRulesSuffix = it },
            true
        ),
        ConditionalEditor(
            BooleanContainerEditor(
                "Check class names",
                { schema.checkClasses }, { schema.checkClasses = it },
                false, "Turn off to complete validation rules in all classes"
            ),
            listOf(
                MultipleStringContainerEditor(
                    this, project, "Rules completion base class names",
                    { schema.rulesClassNames }, { schema.rulesClassNames = it },
                    "Base class name", "Base class names",
                    true, ClassNameValidator(), "Base class names for validation rules completion"
                )
            )
        )
    )
}
