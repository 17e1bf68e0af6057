/*
 * Project-level service that describes the adjacency-list package and reports the relations a
 * model declares through its builder methods. getModelRelations works only for a model class using
 * the recursive-relationships trait. It scans the model's public dynamic methods, keeps those
 * returning a call to a known builder, looks up that builder's relation class and lets
 * createRelation resolve the builder's first argument to an Eloquent model. Methods that fail any
 * step are dropped rather than reported.
 */
package com.selvotec.plugin.packages.adjacency_list

import com.intellij.openapi.components.Service
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.containsTrait
import com.selvotec.plugin.common.helpers.getPossibleClassFqnFromReference
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.isEloquentModel
import com.selvotec.plugin.eloquent.relations.EloquentRelationUtil
import com.selvotec.plugin.helperCodeGeneration.PhpClassMethodsFetch
import com.selvotec.plugin.helperCodeGeneration.eloquent.EloquentHelperCodeContext
import com.selvotec.plugin.helperCodeGeneration.eloquent.relations.EloquentModelRelation
import com.selvotec.plugin.helperCodeGeneration.eloquent.relations.EloquentRelationsSource
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class LaravelAdjacencyListPackage : BasePackageSupport(), EloquentRelationsSource {
    override val name = "staudenmeir/laravel-adjacency-list"

    override val description =
        PackageDescription(
            "https://github.com/staudenmeir/laravel-adjacency-list",
            "This Laravel Eloquent extension provides recursive relationships for trees and graphs using common table expressions (CTE).",
            "<b>Laravel Idea</b> provides completions for the HasRecursiveRelationships trait."
        )

    companion object {
        // Trait a model must use before any of its methods are treated as adjacency-list
        // relations.
        const val requiredTraitFqn = "\\Staudenmeir\\LaravelAdjacencyList\\Eloquent\\HasRecursiveRelationships"
    }

    override fun getModelRelations(
        info: EloquentInfo,
        context: EloquentHelperCodeContext,
    ): List<EloquentModelRelation> {
        val modelClass = info.realModelClass
            ?: return emptyList()

        if (!modelClass.containsTrait(setOf(requiredTraitFqn))) {
            return emptyList()
        }

        // Lowercased because PHP method names are case-insensitive, so hasmanyofdescendants in
        // user code still matches.
        val knownRelationMethodNames = ( AdjacencyListRelationMethods.relationMethodNames
                + AdjacencyListRelationMethods.belongsToRelationMethodNames
                + AdjacencyListRelationMethods.morphedRelationMethodNames
                ).map { it.lowercase() }

        val methods = PhpClassMethodsFetch(modelClass, setOf(
            EloquentSpecificClasses.eloquentModelClass.value,
            requiredTraitFqn
        ))

        // For example, a method children() returning
        // $this->hasManyOfDescendantsAndSelf(Post::class) becomes a relation named children to
        // Post, built by HasManyOfDescendants.
        return methods.publicDynamicMethods
            .mapNotNull {
                val methodReferences = EloquentRelationUtil
                    .findReturningMethodReference(it)
                    .filter { methodReference -> knownRelationMethodNames.contains(methodReference.name?.lowercase()) }

                // When a method returns several matching calls, only the first is used.
                val methodReference = methodReferences.firstOrNull()

                Pair(it, methodReference ?: return@mapNotNull null)
            }
            .mapNotNull { Pair(
                it,
                AdjacencyListRelationMethods.getRelationFqn(it.second.name) ?: return@mapNotNull null
            ) }
            .mapNotNull { createRelation(it.first.first.name, it.first.second, it.second) }
    }


    private fun createRelation(name: String, reference: MethodReference, relationClassFqn: Fqn): EloquentModelRelation? {
        // Only a member reference such as Post::class is accepted; a string class name or a
        // missing argument yields no relation.
        val modelLiteral = reference.getParameter(0) as? MemberReference
            ?: return null

        // Of the classes the reference may name, the first that is an Eloquent model in this
        // project is taken, with forward slashes turned into backslashes before normalizing.
        val modelFqn = modelLiteral.getPossibleClassFqnFromReference()
            ?.firstOrNull { it.isEloquentModel(project) }
            ?.let { Fqn(it.replace('/', '\\').getNormalizedNamespace()) }
            ?: return null

        return EloquentModelRelation(name, modelFqn, true, relationClassFqn, null)
    }
}
