/*
 * Builds a description of an Eloquent model relation by walking a PHP method or function body with
 * a relation-call visitor and resolving the related model through the model checker. When a method
 * yields no such relation, it falls back to the chained through/has form. It resolves the
 * "through" relation on the same class and the "has" relation on that relation's model, using
 * createFromMethod for each. It then merges the two into a HasOneThrough or HasManyThrough
 * relation.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent.relations

import com.intellij.psi.util.descendantsOfType
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.meta.EloquentModelChecker
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelationMeta
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelationMethodVisitor
import com.selvotec.plugin.eloquent.meta.relation.RelationMethod
import java.util.Locale

data class EloquentModelRelation constructor(val name: String,
                                                     val relatedModelClass: Fqn,
                                                     val isMany: Boolean,
                                                     val relationClassFqn: Fqn,
                                                     val localFieldName: String?) {

    companion object {
        fun createFromMethod(method: Method,
                             modelChecker: EloquentModelChecker,
                             primaryKey: String): EloquentModelRelation? {
            // Assigned from inside the visitor lambda, so it stays null when no visited call
            // resolves to a related model.
            var relation: EloquentModelRelation? = null

            val visitor = EloquentRelationMethodVisitor { methodReference, relationMethod ->
                val fqn = relationMethod.relatedModelFqn(methodReference, modelChecker)
                if (fqn == null) {
                    // No related model could be resolved for this call, so the relation is left
                    // unchanged and false goes back to the visitor.
                    false
                } else {
                    val relationMethodInfo = EloquentRelationMeta
                        .getRelationMethodInfo(
                            method.name, methodReference, relationMethod, { primaryKey })
                    relation = EloquentModelRelation(
                        method.name, fqn, relationMethod.isMany, relationMethod.relationClassFqn(), relationMethodInfo?.localField)
                    true
                }
            }

            method.acceptChildren(visitor)

            // The through/has fallback exists only for methods; createFromFunction returns null
            // when its visitor finds nothing.
            if (relation == null) {
                relation = createFromDynamicThroughCall(method, modelChecker, primaryKey)
            }
            return relation
        }

        fun createFromFunction(relationName: String,
                               function: Function,
                               modelChecker: EloquentModelChecker,
                               primaryKey: String): EloquentModelRelation? {

            // Same visitor logic as createFromMethod, but the relation is named by the caller
            // rather than by the method.
            var relation: EloquentModelRelation? = null

            val visitor = EloquentRelationMethodVisitor { methodReference, relationMethod ->
                val fqn = relationMethod.relatedModelFqn(methodReference, modelChecker)
                if (fqn == null) {
                    false
                } else {
                    val relationMethodInfo = EloquentRelationMeta
                        .getRelationMethodInfo(
                            relationName, methodReference, relationMethod, { primaryKey })
                    relation = EloquentModelRelation(
                        relationName, fqn, relationMethod.isMany, relationMethod.relationClassFqn(), relationMethodInfo?.localField)
                    true
                }
            }
            function.acceptChildren(visitor)
            return relation
        }

        private fun createFromDynamicThroughCall(method: Method, modelChecker: EloquentModelChecker, primaryKey: String): EloquentModelRelation? {

            // Matching is by prefix, so names such as hasMany or throughPosts count too, not only
            // plain through and has.
            val calls = method.descendantsOfType<MethodReference>()
                .filter {
                    it.name?.startsWith("through") == true || it.name?.startsWith("has") == true
                }
                .toList()

            // Exactly one through-style and one has-style call are expected, e.g.
            // through('posts')->has('comments'); any other count yields null.
            if (calls.size != 2) return null

            val throughCallRelation = calls
                .firstOrNull { it.name?.startsWith("through") == true }
                ?.guessDynamicRelationName("through")
                ?: return null

            val hasCallRelation = calls
                .firstOrNull { it.name?.startsWith("has") == true }
                ?.guessDynamicRelationName("has")
                ?: return null

            val thisClass = method.containingClass
                ?: return null

            // The through leg is looked up on the class that declares this method.
            val throughRelationMethod = thisClass.findMethodByName(throughCallRelation)
                ?: return null

            val throughRelation = createFromMethod(throughRelationMethod, modelChecker, primaryKey)
                ?: return null

            val relatedModelClass = throughRelation.relatedModelClass

            // The has leg is looked up on the real model class behind the through leg's related
            // model, not on this class.
            val targetingRelationMethod = relatedModelClass.eloquentInfo(method.project)
                ?.realModelClass?.findMethodByName(hasCallRelation)
                ?: return null

            val targetingRelation = createFromMethod(targetingRelationMethod, modelChecker, primaryKey)
                ?: return null

            // Either leg being many makes the result many, e.g. hasOne through a hasMany gives
            // HasManyThrough.
            val isMany = targetingRelation.isMany || throughRelation.isMany
            val relationClass = if (isMany) {
                EloquentSpecificClasses.hasManyThrough
            } else {
                EloquentSpecificClasses.hasOneThrough
            }

            // The result is named after this method, points at the has leg's model, and uses the
            // primary key as its local field.
            return EloquentModelRelation(method.name, targetingRelation.relatedModelClass, isMany, relationClass, primaryKey)
        }

        // Takes the relation name from the string argument of a plain `through(...)`/`has(...)` call,
        // otherwise from the lowercased method name with the prefix removed.
        private fun MethodReference.guessDynamicRelationName(prefix: String): String? {
            // through('posts') gives "posts" from the literal, while throughUserPosts gives
            // "userposts" because the whole name is lowercased before the prefix is removed.
            return if (name == prefix) {
                (parameters.firstOrNull() as? StringLiteralExpression)?.contents
            } else {
                name?.lowercase(Locale.ROOT)?.removePrefix(prefix)
            }
        }
    }

    /**
     * Copies every field except the name.
     */
    fun cloneWithNewName(newName: String) = EloquentModelRelation(newName, relatedModelClass, isMany, relationClassFqn, localFieldName)
}
