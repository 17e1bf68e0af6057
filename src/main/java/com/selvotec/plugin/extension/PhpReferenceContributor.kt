/*
 * Registers the plugin's reference providers for PHP string literals so that literal values can
 * resolve to targets. Every registration starts from
 * baseCondition(StringLiteralExpression::class.java), and the last one also requires the Power
 * Joins package condition. Several providers can match the same literal, and the platform collects
 * references from all providers that match.
 */
package com.selvotec.plugin.extension

import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.providers.StandardStringParameterReferenceProvider
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition.baseCondition
import com.selvotec.plugin.common.psi.LaravelPackageEnabledCondition
import com.selvotec.plugin.eloquent.Eloquent
import com.selvotec.plugin.eloquent.EloquentCustomReferenceProvider
import com.selvotec.plugin.eloquent.factory.EloquentFactory
import com.selvotec.plugin.extension.customConfig.CustomConfigReferenceProvider
import com.selvotec.plugin.misc.MiscReferences
import com.selvotec.plugin.packages.filament.completion.FilamentReferences
import com.selvotec.plugin.packages.filament.completion.FilamentStringParameterReferenceProvider
import com.selvotec.plugin.packages.power_joins.LaravelPowerJoinsPackage
import com.selvotec.plugin.packages.power_joins.PowerJoinCompletions
import com.selvotec.plugin.routing.RoutesCompletion
import com.selvotec.plugin.validation.Validation
import com.selvotec.plugin.validation.ValidationReferenceProvider
import com.selvotec.plugin.views.Views
import com.lorlalin.plugin_pack.linkedListOf

class PhpReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        // Each wrapper is given a lambda that returns a reference table; the lambda is not run
        // while this list is built, only when the provider calls it.
        linkedListOf(
            StandardStringParameterReferenceProvider({ Eloquent.references }),
            StandardStringParameterReferenceProvider({ Views.references }),
            StandardStringParameterReferenceProvider({ RoutesCompletion.references }),
            StandardStringParameterReferenceProvider({ EloquentFactory.references }),
            StandardStringParameterReferenceProvider({ Validation.references }),
            StandardStringParameterReferenceProvider({ MiscReferences.references }),
            FilamentStringParameterReferenceProvider({ FilamentReferences.references }),
        ).forEach {
            registrar.registerReferenceProvider(
                baseCondition(StringLiteralExpression::class.java),
                it,
            )
        }

        registrar.registerReferenceProvider(
            baseCondition(StringLiteralExpression::class.java),
            ValidationReferenceProvider(),
        )

        registrar.registerReferenceProvider(
            baseCondition(StringLiteralExpression::class.java),
            EloquentCustomReferenceProvider()
        )

        registrar.registerReferenceProvider(
            baseCondition(StringLiteralExpression::class.java),
            CustomConfigReferenceProvider()
        )

        // Power Joins references are matched only where both the string-literal base condition and
        // LaravelPackageEnabledCondition for LaravelPowerJoinsPackage accept, because .with adds a
        // condition to the same pattern.
        registrar.registerReferenceProvider(
            baseCondition(StringLiteralExpression::class.java)
                .with(LaravelPackageEnabledCondition(LaravelPowerJoinsPackage::class.java)),
            StandardStringParameterReferenceProvider({ PowerJoinCompletions.references }),
        )
    }
}
