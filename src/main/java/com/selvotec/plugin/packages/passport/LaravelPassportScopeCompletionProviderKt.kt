/*
 * Sets up the rules that decide which Passport method calls get scope completion inside their
 * string arguments. Three receiver checks are shared: the Passport facade or class, the
 * HasApiTokens trait, and the Token or PersonalAccessTokenResult classes. In each CompletionPair,
 * conditionAll joins a method-name-and-parameter condition with one receiver check, and the pair
 * links that to a LaravelPassportScopeCompletion. StringInParameterListCompletion takes three
 * linked lists of these pairs. The first list uses the plain completion, the second adds
 * ArrayValuesDuplicateFinder, and the third adds ArrayKeysDuplicateFinder. The JvmName annotation
 * fixes the Java-visible class name for these top-level declarations.
 */
@file:JvmName("LaravelPassportScopeCompletionProviderKt")

package com.selvotec.plugin.packages.passport

import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.lorlalin.plugin_pack.linkedListOf

/**
 * Because this is a lambda, each call builds new conditions and completions instead of sharing one
 * instance. The facade check uses conditionAny, so either the facade name or the resolved class is
 * enough. createToken is checked with 2, while every other method uses 1. Its completion is also
 * the only one given the extra true flag.
 */
internal val getCompletions: () -> StringInParameterListCompletion<StringCompletion> = {
    val passportFacadeCondition = conditionAny(
        FacadeNameCondition("Passport"),
        ResolvedClassFqnCondition("\\Laravel\\Passport\\Passport")
    )
    val hasApiTokensTraitCondition = ResolvedClassFqnCondition("\\Laravel\\Passport\\HasApiTokens")
    val tokenClassCondition = ResolvedClassFqnCondition("\\Laravel\\Passport\\Token", "\\Laravel\\Passport\\PersonalAccessTokenResult")
    StringInParameterListCompletion(
        linkedListOf(
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "tokenCan"),
                    hasApiTokensTraitCondition
                ),
                LaravelPassportScopeCompletion.get()
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "can", "cant"),
                    tokenClassCondition
                ),
                LaravelPassportScopeCompletion.get()
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "hasScope", "scope"),
                    passportFacadeCondition
                ),
                LaravelPassportScopeCompletion.get()
            )
        ),

        linkedListOf(
            CompletionPair(
                conditionAll(
                    methodParameterCondition(2, "createToken"),
                    hasApiTokensTraitCondition
                ),
                LaravelPassportScopeCompletion[ArrayValuesDuplicateFinder.INSTANCE, true]
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "scopesFor"),
                    passportFacadeCondition
                ),
                LaravelPassportScopeCompletion[ArrayValuesDuplicateFinder.INSTANCE]
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "setDefaultScope", "defaultScopes"),
                    passportFacadeCondition
                ),
                LaravelPassportScopeCompletion[ArrayValuesDuplicateFinder.INSTANCE]
            )
        ),

        linkedListOf(
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "tokensCan"),
                    passportFacadeCondition
                ),
                LaravelPassportScopeCompletion[ArrayKeysDuplicateFinder.INSTANCE]
            )
        )
    )
}
