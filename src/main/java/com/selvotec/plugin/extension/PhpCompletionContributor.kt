/*
 * Registers the plugin's PHP completion providers and also acts as its goto-declaration handler.
 * At construction, init attaches each provider to a pattern built from baseCondition(), mostly
 * narrowed to a caret inside a string literal, a PhpDoc tag, a constant reference or a member
 * name, so a provider runs only where its pattern matches. Navigation uses a separate ordered
 * list, gotoHandlers: getGotoDeclarationTargets checks the project settings, then asks each
 * handler in turn and returns the first non-empty result. The two lists hold distinct instances
 * and overlapping but different sets of providers, so changing one does not change the other.
 */
package com.selvotec.plugin.extension

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.elements.ConstantReference
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.authorization.Gates
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.completion.providers.StandardStringParameterCompletionProvider
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition.baseCondition
import com.selvotec.plugin.config.Config
import com.selvotec.plugin.eloquent.completions.EloquentScopeMethodCompletions
import com.selvotec.plugin.eloquent.database.completions.DatabaseCompletions
import com.selvotec.plugin.eloquent.factory.EloquentFactory
import com.selvotec.plugin.eloquent.relations.EloquentThroughDynamicRelationsCompletionProvider
import com.selvotec.plugin.eloquent.uglyHacks.ThisFieldsAndMethodsGotoHandler
import com.selvotec.plugin.eloquent.uglyHacks.ThisStaticMethodsCompletionProvider
import com.selvotec.plugin.extension.customConfig.CustomConfigCompletionProvider
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.smartGoTo.EloquentFactoryGotoHandler
import com.selvotec.plugin.extension.smartGoTo.IdeHelperMethodsAndFieldsGotoHandler
import com.selvotec.plugin.extension.smartGoTo.JsonResourceGotoHandler
import com.selvotec.plugin.extension.smartGoTo.RequestUserGotoHandler
import com.selvotec.plugin.facades.ContainerStrings
import com.selvotec.plugin.facades.ContainerStringsInArrayCompletionProvider
import com.selvotec.plugin.facades.builders.FacadeBuilderCompletionFactory
import com.selvotec.plugin.facades.completion.FacadesCompletionProvider
import com.selvotec.plugin.files.StaticFiles
import com.selvotec.plugin.migrations.blueprint.ForeignRelationCreateColumn
import com.selvotec.plugin.migrations.blueprint.MigrationBlueprintMethodCompletionProvider
import com.selvotec.plugin.misc.MiddlewareParametersCompletion
import com.selvotec.plugin.misc.MiscCompletions
import com.selvotec.plugin.packages.adjacency_list.AdjacencyListCompletionProvider
import com.selvotec.plugin.packages.has_many_deep.EloquentHasManyDeepCompletionProvider
import com.selvotec.plugin.packages.passport.LaravelPassportScopeCompletionProvider
import com.selvotec.plugin.packages.power_joins.PowerJoinStringParameterCompletionProvider
import com.selvotec.plugin.request.Request
import com.selvotec.plugin.request.RequestCompletionProvider
import com.selvotec.plugin.routing.RouteNameCompletion
import com.selvotec.plugin.routing.RoutesCompletion
import com.selvotec.plugin.routing.RoutingMiddlewareCompletionProvider
import com.selvotec.plugin.routing.RoutingPhpDocCompletionProvider
import com.selvotec.plugin.routing.completions.NamedRouteArgumentsCompletion
import com.selvotec.plugin.smartCompletions.SmartCompletionProvider
import com.selvotec.plugin.translation.Translation
import com.selvotec.plugin.validation.ValidationCompletionProvider
import com.lorlalin.plugin_pack.linkedListOf

import java.util.LinkedList

class PhpCompletionContributor : CompletionContributor(), GotoDeclarationHandler {
    /**
     * Order is priority: getGotoDeclarationTargets stops at the first handler that returns
     * targets, so an earlier entry shadows later ones for the same element. Each
     * StandardStringParameterCompletionProvider receives a lambda, which is not evaluated while
     * this list is built. Providers added to the completion registrations in init are not picked
     * up here.
     */
    private val gotoHandlers: LinkedList<GotoHandler> = linkedListOf(
        StandardStringParameterCompletionProvider({ Gates.completion }),
        StandardStringParameterCompletionProvider({ Request.completion }),
        StandardStringParameterCompletionProvider({ RouteNameCompletion.completion }),
        StandardStringParameterCompletionProvider({ Config.completion }),
        StandardStringParameterCompletionProvider({ Translation.completion }),
        StandardStringParameterCompletionProvider({ RoutesCompletion.completion }),
        StandardStringParameterCompletionProvider({ StaticFiles.completion }),
        StandardStringParameterCompletionProvider({ MiscCompletions.completion }),
        StandardStringParameterCompletionProvider({ MiddlewareParametersCompletion.completion }),
        StandardStringParameterCompletionProvider({ EloquentFactory.completion }),
        StandardStringParameterCompletionProvider({ ContainerStrings.completion }),
        StandardStringParameterCompletionProvider({ EloquentScopeMethodCompletions.completion }),
        PowerJoinStringParameterCompletionProvider,
        AdjacencyListCompletionProvider,
        EloquentHasManyDeepCompletionProvider,
        LaravelPassportScopeCompletionProvider,
        RequestCompletionProvider(),
        CustomConfigCompletionProvider(),
        EloquentFactoryGotoHandler(),
        EloquentThroughDynamicRelationsCompletionProvider(),
        RequestUserGotoHandler(),
        JsonResourceGotoHandler(),
        IdeHelperMethodsAndFieldsGotoHandler(),
        ThisFieldsAndMethodsGotoHandler(),
        RoutingMiddlewareCompletionProvider(),
        ContainerStringsInArrayCompletionProvider(),
    )

    /**
     * Runs once per contributor instance; each extend call pairs a completion type, a pattern and
     * a provider, and any provider whose pattern matches the caret position may contribute items.
     */
    init {
        // With no parent restriction, this provider and the facades provider below are consulted
        // anywhere baseCondition() accepts.
        extend(
            CompletionType.BASIC,
            baseCondition(),
            SmartCompletionProvider()
        )

        extend(
            CompletionType.BASIC,
            baseCondition(),
            FacadesCompletionProvider()
        )

        // Every provider in this list gets the same string-literal pattern; for example, typing
        // inside the quotes of a call argument puts the caret in a leaf whose parent is a
        // StringLiteralExpression, which is what withParent checks. This list also carries
        // RouteNameCompletion.nameMethodCompletion, NamedRouteArgumentsCompletion,
        // DatabaseCompletions, ForeignRelationCreateColumn and FacadeBuilderCompletionFactory
        // entries that gotoHandlers lacks.
        linkedListOf(
            StandardStringParameterCompletionProvider({ Gates.completion }),
            StandardStringParameterCompletionProvider({ Request.completion }),
            StandardStringParameterCompletionProvider({ RouteNameCompletion.completion }),
            StandardStringParameterCompletionProvider({ RouteNameCompletion.nameMethodCompletion }),
            StandardStringParameterCompletionProvider({ NamedRouteArgumentsCompletion.completion }),
            StandardStringParameterCompletionProvider({ Config.completion }),
            StandardStringParameterCompletionProvider({ Translation.completion }),
            StandardStringParameterCompletionProvider({ RoutesCompletion.completion }),
            StandardStringParameterCompletionProvider({ StaticFiles.completion }),
            StandardStringParameterCompletionProvider({ MiscCompletions.completion }),
            StandardStringParameterCompletionProvider({ MiddlewareParametersCompletion.completion }),
            StandardStringParameterCompletionProvider({ EloquentFactory.completion }),
            StandardStringParameterCompletionProvider({ DatabaseCompletions.completion }),
            StandardStringParameterCompletionProvider({ ForeignRelationCreateColumn.completion }),
            StandardStringParameterCompletionProvider({ ContainerStrings.completion }),
            StandardStringParameterCompletionProvider({ EloquentScopeMethodCompletions.completion }),
            ContainerStringsInArrayCompletionProvider(),
            FacadeBuilderCompletionFactory.getCompletionProvider(),
            PowerJoinStringParameterCompletionProvider,
            EloquentHasManyDeepCompletionProvider,
            AdjacencyListCompletionProvider,
            LaravelPassportScopeCompletionProvider,
        ).forEach {
            // baseCondition() is called again for each provider, so every registration gets its
            // own pattern object.
            extend(
                CompletionType.BASIC,
                baseCondition().withParent(StringLiteralExpression::class.java),
                it
            )
        }

        // Uses the shared INSTANCE rather than a new object, with the same string-literal
        // restriction as the list above.
        extend(
            CompletionType.BASIC,
            baseCondition().withParent(StringLiteralExpression::class.java),
                    ValidationCompletionProvider.INSTANCE
        )

        // Unlike the string providers, this one has no parent restriction, so it is also consulted
        // outside string literals; gotoHandlers holds a different RequestCompletionProvider
        // instance.
        extend(
            CompletionType.BASIC,
            baseCondition(),
            RequestCompletionProvider()
        )

        // Matches only when the caret's parent is a PhpDoc tag, that is, inside a doc comment tag
        // rather than in PHP code.
        extend(
            CompletionType.BASIC,
            baseCondition().withParent(PhpDocTag::class.java),
            RoutingPhpDocCompletionProvider()
        )

        // Registered for both BASIC and SMART completion
        extend(
            CompletionType.BASIC,
            baseCondition().withParent(ConstantReference::class.java),
            MigrationBlueprintMethodCompletionProvider(),
        )
        // A second, separate provider instance serves SMART completion at the same
        // constant-reference positions.
        extend(
            CompletionType.SMART,
            baseCondition().withParent(ConstantReference::class.java),
            MigrationBlueprintMethodCompletionProvider(),
        )

        // This provider and the middleware provider below are registered individually rather than
        // in the list above, but with the same string-literal pattern.
        extend(
            CompletionType.BASIC,
            baseCondition().withParent(StringLiteralExpression::class.java),
            CustomConfigCompletionProvider()
        )

        extend(
            CompletionType.BASIC,
            baseCondition().withParent(StringLiteralExpression::class.java),
            RoutingMiddlewareCompletionProvider()
        )

        // Requires the leaf itself to be an identifier token whose parent is a member reference,
        // such as the name after -> or ::, so other leaves inside the same expression do not
        // match.
        extend(
            CompletionType.BASIC,
            baseCondition()
                .withElementType(PhpTokenTypes.IDENTIFIER)
                .withParent(MemberReference::class.java),
            ThisStaticMethodsCompletionProvider(),
        )

        // Narrower than the previous pattern: the identifier must belong to a field reference, a
        // property access, and not to a method call.
        extend(
            CompletionType.BASIC,
            baseCondition()
                .withElementType(PhpTokenTypes.IDENTIFIER)
                .withParent(FieldReference::class.java),
            EloquentThroughDynamicRelationsCompletionProvider(),
        )
    }

    /**
     * Returning null tells the platform that this handler has no targets; the editor argument is
     * not passed on, since handlers receive only the element and the caret offset.
     */
    override fun getGotoDeclarationTargets(sourceElement: PsiElement?, offset: Int, editor: Editor?): Array<PsiElement>? {
        if (sourceElement == null) {
            return null
        }

        val project = sourceElement.project

        // Settings are read on every call, so disabling the plugin for a project stops navigation
        // here at once without any re-registration.
        if (LaravelIdeaSettings.getInstance(project).disabled()) {
            return null
        }

        // The first handler that yields any targets wins
        for (goto in gotoHandlers) {
            val res = goto.getGotoDeclarationTargets(sourceElement, offset)

            // An empty array counts as no answer and the loop moves on; for example, if the first
            // handler returns an empty array and the third returns two elements, those two are
            // returned and later handlers are never asked.
            if (res != null && res.isNotEmpty()) {
                return res
            }
        }

        // Reached when every handler returned null or an empty array; null, not an empty array, is
        // returned in that case.
        return null
    }
}
