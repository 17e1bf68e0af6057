/*
 * Builds the suppression settings form: a label, a gap and seven checkboxes, each bound through
 * getter and setter lambdas to a property of the application-level LaravelSuppression service. The
 * lambdas capture the service instance itself, so the editors read and write its fields directly.
 * If the service lookup yields null, the form stays without any editors.
 */
@file:JvmName("LaravelIdeaSuppressionSettingsFormKt")

package com.selvotec.plugin.extension.suppression

import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerGap
import com.lorlalin.plugin_pack.container.editors.OnlyLabelEditor

internal fun createContainer(): FormContainer {
    val container = createFormContainer()

    // A null service returns the bare container from createFormContainer, so the page shows no
    // options.
    val instance = LaravelSuppression.getInstance() ?: return container
    // With the service as receiver, the bare property names inside each lambda resolve to its
    // fields.
    instance.run {
        container.add(
            OnlyLabelEditor("Laravel Idea suppresses some PhpStorm inspections to improve developer experience."),
        )
        // Separates the explanatory label from the checkbox list.
        container.add(ContainerGap(5))
        // Each editor takes a label, a getter and a setter; there is one per LaravelSuppression
        // flag, in the order the flags are declared. The escaped dollar signs print a literal "$"
        // in the labels.
        container.add(
            BooleanContainerEditor(
                "Suppress \"Non-static method should not be called statically\" (Eloquent magic)",
                { dynamicMethodAsStatic },
                { dynamicMethodAsStatic = it },
            ),
            BooleanContainerEditor(
                "Suppress \"Undefined field/method\" (Eloquent magic) - only for Eloquent model classes",
                { eloquentUndefinedMethodAndField },
                { eloquentUndefinedMethodAndField = it },
            ),
            BooleanContainerEditor(
                "Suppress \"Required parameter '\$query' missing\" for Eloquent scope methods",
                { eloquentNewScopes },
                { eloquentNewScopes = it },
            ),
            BooleanContainerEditor(
                "Suppress \"Fully qualified name usage\" - only for config files",
                { fullQualifiedNameInConfig },
                { fullQualifiedNameInConfig = it },
            ),
            BooleanContainerEditor(
                "Suppress \"Missing return type\" - only for controller methods",
                { missingReturnTypeForControllers },
                { missingReturnTypeForControllers = it },
            ),
            BooleanContainerEditor(
                "Suppress \"Undefined field\" for \$request->field calls",
                { formRequestMagicFields },
                { formRequestMagicFields = it },
            ),
            BooleanContainerEditor(
                "Suppress \"Undefined namespace\" and \"Undefined class\" for facades calls",
                { realtimeFacades },
                { realtimeFacades = it },
            ),
        )
    }

    // Also reached when the service exists, now holding the label, the gap and all seven editors.
    return container
}
