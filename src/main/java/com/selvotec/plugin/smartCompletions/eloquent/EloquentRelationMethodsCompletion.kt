/*
 * Offers method-generation completions inside Eloquent model classes. Once the setting and
 * base-class checks pass, it adds fixed lookups for a scope, eleven relation methods,
 * accessor/mutator or attribute methods and possibly a casts method. It then adds lookups built
 * from the model's fields and from "@ownLinks" and "@foreignLinks" doc tags on the classes listed
 * in the model's info. Field and link suggestions are dropped when their method name already
 * exists on the class. The helpers only read the EloquentInfo fetched once in addCompletions.
 */
package com.selvotec.plugin.smartCompletions.eloquent

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.smartCompletions.SmartClassMethodsCompletion
import com.selvotec.plugin.smartCompletions.eloquent.lookups.BelongsToRelationMethodLookup
import com.selvotec.plugin.smartCompletions.eloquent.lookups.HasManyRelationMethodLookup
import com.selvotec.plugin.smartCompletions.eloquent.lookups.HasOneRelationMethodLookup
import com.selvotec.plugin.smartCompletions.eloquent.lookups.NewEloquentAccessorMethodLookup
import com.selvotec.plugin.smartCompletions.eloquent.lookups.NewEloquentAttributeMethodLookup
import com.selvotec.plugin.smartCompletions.eloquent.lookups.NewEloquentCastsMethodLookup
import com.selvotec.plugin.smartCompletions.eloquent.lookups.NewEloquentMutatorMethodLookup
import com.selvotec.plugin.smartCompletions.eloquent.lookups.NewRelationMethodLookup
import com.selvotec.plugin.smartCompletions.eloquent.lookups.scope.NewEloquentScopeMethodLookup
import com.selvotec.plugin.smartCompletions.eloquent.lookups.scope.NewEloquentScopeWhereBooleanLookup
import com.selvotec.plugin.smartCompletions.eloquent.lookups.scope.NewEloquentScopeWhereNullLookup

object EloquentRelationMethodsCompletion : SmartClassMethodsCompletion {
    override fun addCompletions(
        phpClass: PhpClass,
        baseClasses: List<String>,
        settings: LaravelIdeaSettings,
        set: CompletionResultSet
    ) {
        // Returning here means none of the lookups below are built when the setting is off.
        if (!settings.codeGeneration.suggestEloquentMethods) return

        // Base classes are compared as exact strings, so only the model class FQN value or the
        // literal "\\Eloquent" entry qualifies the class.
        if (EloquentSpecificClasses.eloquentModelClass.value !in baseClasses && "\\Eloquent" !in baseClasses) return

        // A null info stops completion entirely, so even the fixed relation lookups are skipped.
        val info = phpClass.eloquentInfo() ?: return

        set.addElement(NewEloquentScopeMethodLookup(settings))
        set.addElement(NewRelationMethodLookup(settings, "belongsTo", EloquentSpecificClasses.belongsToRelationFqn))
        set.addElement(NewRelationMethodLookup(settings, "hasOne", EloquentSpecificClasses.hasOneRelationFqn))
        set.addElement(NewRelationMethodLookup(settings, "hasMany", EloquentSpecificClasses.hasManyRelationFqn))
        set.addElement(NewRelationMethodLookup(settings, "belongsToMany", EloquentSpecificClasses.belongsToManyRelationFqn))
        set.addElement(NewRelationMethodLookup(settings, "morphTo", EloquentSpecificClasses.morphTo))
        set.addElement(NewRelationMethodLookup(settings, "morphOne", EloquentSpecificClasses.morphOne))
        set.addElement(NewRelationMethodLookup(settings, "morphMany", EloquentSpecificClasses.morphMany))
        set.addElement(NewRelationMethodLookup(settings, "morphToMany", EloquentSpecificClasses.morphToMany))
        // morphedByMany reuses the morphToMany relation type, so only the method name differs from
        // the line above.
        set.addElement(NewRelationMethodLookup(settings, "morphedByMany", EloquentSpecificClasses.morphToMany))
        set.addElement(NewRelationMethodLookup(settings, "hasOneThrough", EloquentSpecificClasses.hasOneThrough))
        set.addElement(NewRelationMethodLookup(settings, "hasManyThrough", EloquentSpecificClasses.hasManyThrough))


        // The version and the user setting must both allow the attribute syntax; otherwise
        // separate accessor and mutator lookups are offered, never both styles at once.
        if (settings.frameworkVersion().supportsNewEloquentAttributeSyntax() && settings.codeGeneration.useNewEloquentAttributes) {
            set.addElement(NewEloquentAttributeMethodLookup())
        } else {
            set.addElement(NewEloquentAccessorMethodLookup())
            set.addElement(NewEloquentMutatorMethodLookup())
        }

        // findOwnMethodByName looks only at methods declared in this class, so an inherited casts
        // method does not suppress this lookup.
        if (settings.frameworkVersion().hasCastsMethod() && phpClass.findOwnMethodByName("casts") == null) {
            set.addElement(NewEloquentCastsMethodLookup(settings))
        }

        set.addAllElements(getFieldBasedCompletions(settings, info, phpClass))
        set.addAllElements(getPossibleBelongsToRelations(settings, info, phpClass))
        set.addAllElements(getPossibleHasManyRelations(settings, info, phpClass))
    }

    private fun getFieldBasedCompletions(
        settings: LaravelIdeaSettings,
        info: EloquentInfo,
        phpClass: PhpClass
    ): List<LookupElement> {
        // The first matching branch wins, so each field yields at most one lookup, and the three
        // timestamp names yield none. Unlike the relation helpers, the filter uses
        // findOwnMethodByName, so an inherited scope of the same name does not hide a suggestion.
        return info.fields
            .mapNotNull { field ->
                when {
                    // do not generate these 3
                    field.name == "created_at" -> null
                    field.name == "updated_at" -> null
                    field.name == "deleted_at" -> null
                    // check if date field is nullable and ends in _at
                    field.type.isDate && field.type.isNullable && field.name.endsWith("_at") -> {
                        // For example, a nullable date field "published_at" gets a whereNull
                        // scope, while a non-nullable one falls through to the boolean check.
                        NewEloquentScopeWhereNullLookup(settings, field.name)
                    }

                    field.type.isBoolean -> NewEloquentScopeWhereBooleanLookup(settings, field.name)

                    else -> null
                }
            }.filter { phpClass.findOwnMethodByName(it.methodName) == null }
    }

    private fun getPossibleBelongsToRelations(
        settings: LaravelIdeaSettings,
        info: EloquentInfo,
        phpClass: PhpClass
    ): List<LookupElement> {
        // A tag value may hold several links separated by '|', each split on ','. For
        // "x,App/Models/User,y", the Fqn comes from normalized "App\\Models\\User", and "x" and
        // "y" are passed as the last two arguments in that order. Any parts beyond the third are
        // ignored.
        info.phpClasses
            .flatMap { it.docComment?.getTagElementsByName("@ownLinks")?.toList() ?: emptyList() }
            .flatMap { it.tagValue.split('|') }
            .mapNotNull { value ->
                val parts = value.split(',')
                // A link with no comma has one part and is dropped here without error.
                when {
                    // if we have less than 3 items do no not try to generate
                    parts.size < 3 -> null
                    else -> {
                        BelongsToRelationMethodLookup(
                            settings,
                            phpClass,
                            Fqn(parts[1].replace('/', '\\').getNormalizedNamespace()),
                            parts[0],
                            parts[2]
                        )
                    }
                }
            }
            .filter {
                // findMethodByName also finds inherited methods, so a relation name taken in a
                // parent class suppresses the suggestion.
                phpClass.findMethodByName(it.relationName) == null
            }
            .let {
                return it
            }
    }

    private fun getPossibleHasManyRelations(
        settings: LaravelIdeaSettings,
        info: EloquentInfo,
        phpClass: PhpClass
    ): List<LookupElement> {
        // Parsing matches the @ownLinks helper, but parts[2] and parts[0] are passed in swapped
        // order.
        info.phpClasses
            .flatMap { it.docComment?.getTagElementsByName("@foreignLinks")?.toList() ?: emptyList() }
            .flatMap { it.tagValue.split('|') }
            .mapNotNull { value ->
                val parts = value.split(',')
                when {
                    // if we have less than 3 items do no not try to generate
                    parts.size < 3 -> null
                    else -> {
                        // Each valid link produces both a hasMany and a hasOne lookup with the
                        // same arguments. They are filtered one by one after flattening, so one
                        // can remain when the other's name is taken.
                        listOf(
                            HasManyRelationMethodLookup(
                                settings,
                                phpClass,
                                Fqn(parts[1].replace('/', '\\').getNormalizedNamespace()),
                                parts[2],
                                parts[0]
                            ),
                            HasOneRelationMethodLookup(
                                settings,
                                phpClass,
                                Fqn(parts[1].replace('/', '\\').getNormalizedNamespace()),
                                parts[2],
                                parts[0]
                            )
                        )
                    }
                }
            }
            .flatten()
            .filter {
                phpClass.findMethodByName(it.relationName) == null
            }
            .let {
                return it
            }
    }
}
