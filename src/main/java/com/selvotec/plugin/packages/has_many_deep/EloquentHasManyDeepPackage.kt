/*
 * Supplies Eloquent relation entries for models that use the package's HasRelationships trait, so
 * helper code generation can see the package's deep relations. It takes the model's public dynamic
 * methods from PhpClassMethodsFetch and finds, in each one, a returned call to one of the builder
 * methods listed in supportedRelations, matched case-insensitively. Direct definitions
 * (hasManyDeep, hasOneDeep) take the target model from their first argument. The "from relations"
 * variants take it from the last argument, which names a relation on another model, and reuse that
 * relation's model class. Methods whose target cannot be resolved produce no entry.
 */
package com.selvotec.plugin.packages.has_many_deep

import com.intellij.openapi.components.Service
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.PhpAttribute
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.containsTrait
import com.selvotec.plugin.common.helpers.getOwnerPossibleClassFqn
import com.selvotec.plugin.common.helpers.getPossibleClassFqnFromReference
import com.selvotec.plugin.common.helpers.getValues
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.isEloquentModel
import com.selvotec.plugin.eloquent.relations.EloquentRelationUtil
import com.selvotec.plugin.helperCodeGeneration.PhpClassMethodsFetch
import com.selvotec.plugin.helperCodeGeneration.eloquent.EloquentHelperCodeContext
import com.selvotec.plugin.helperCodeGeneration.eloquent.relations.EloquentModelRelation
import com.selvotec.plugin.helperCodeGeneration.eloquent.relations.EloquentRelationsSource
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class EloquentHasManyDeepPackage : BasePackageSupport(), EloquentRelationsSource {
    override val name: String
        get() = "staudenmeir/eloquent-has-many-deep"

    override val description get() = PackageDescription(
        url = "https://github.com/staudenmeir/eloquent-has-many-deep",
        text = "This extended version of HasManyThrough allows relationships with unlimited intermediate models.",
        supportString = "<b>Laravel Idea</b> provides completions for Eloquent relations, described by this library."
    )

    override fun getModelRelations(info: EloquentInfo, context: EloquentHelperCodeContext): List<EloquentModelRelation> {
        val modelClass = info.realModelClass ?: return emptyList()
        // Only models using the HasRelationships trait are handled
        if (!modelClass.containsTrait(setOf(requiredTraitFqn))) return emptyList()
        // Each method is paired with the supported call it returns; a method with no such call is
        // dropped by the early return inside mapNotNull.
        return PhpClassMethodsFetch(modelClass, setOf(
            EloquentSpecificClasses.eloquentModelClass.value,
            requiredTraitFqn
        )).publicDynamicMethods.mapNotNull { it to (this.getReturningRelationMethodReference(it) ?: return@mapNotNull null) }
            .mapNotNull {
                // The lookup uses the lowercased call name, so hasManyDeep and HASMANYDEEP both
                // match. The when below lowercases again to pick the branch. For example, a
                // returned hasManyDeepFromRelations(...) call goes to the chain branch.
                val partialRelation = supportedRelations[it.second.name?.lowercase() ?: return@mapNotNull null] ?: return@mapNotNull null
                when (it.second.name?.lowercase()) {
                    "hasmanydeep", "hasonedeep" -> createRelationByDefinition(it.first.name, it.second, partialRelation)
                    else ->  createFromExistingRelationsChain(it.first.name, it.second, partialRelation)
                }
            }
    }

    /**
     * Only the last argument is inspected, and a call with fewer than two arguments yields null.
     * An array literal and a method call are each handled; any other kind of expression yields
     * null.
     */
    private fun createFromExistingRelationsChain(name: String, reference: MethodReference, partial: PartialEloquentRelation): EloquentModelRelation? =
        if (reference.parameters.size < 2) null else reference.getParameter(reference.parameters.lastIndex).let {
            when (it) {
                is ArrayCreationExpression -> this.createRelationByExistingArrayCreation(name, it, partial)
                is MethodReference -> this.createRelationByExistingMethodReference(name, it, partial)
                else -> null
            }
        }

    /**
     * The array must hold at least two values: first something that resolves to a model class,
     * then a string literal with a relation name. For example, [User::class, 'posts'] looks for a
     * relation named posts on each candidate model.
     */
    private fun createRelationByExistingArrayCreation(name: String, reference: ArrayCreationExpression, partial: PartialEloquentRelation): EloquentModelRelation? {
        val values = reference.getValues()
        if (values.size < 2) return null
        val possibleClasses = getOwnerPossibleClassFqn(values.firstOrNull())?.filter { it.isEloquentModel(project) }
        if (possibleClasses.isNullOrEmpty()) return null
        val relationName = (values[1] as? StringLiteralExpression)?.contents ?: return null
        // Candidates are tried in order, and the first relation with a matching name and a known
        // model class wins. The inner continue skips a matching relation whose model class is
        // unknown and goes on with the next entry.
        for (relationModel in possibleClasses) {
            val currentLvl = relationModel.eloquentInfo(project)?.relations?.entries ?: continue
            for ((methodName, relation) in currentLvl) {
                if (methodName == relationName) return partial.toRelation(name, relation.modelClassFqn() ?: continue)
            }
        }
        return null
    }

    /**
     * The target is found by resolving the classes that own the call, reading their combined
     * Eloquent info and looking up the relation under the called method's name. Any step that
     * comes back null ends with null.
     */
    private fun createRelationByExistingMethodReference(name: String, reference: MethodReference, partial: PartialEloquentRelation): EloquentModelRelation? {
        val relationName = reference.name ?: return null
        val index = PhpIndex.getInstance(reference.project)
        val ownerClasses = reference.getOwnerPossibleClassFqn() ?: return null
        val ownerInfo = ownerClasses.eloquentInfo(index) ?: return null
        val relation = ownerInfo.relations[relationName] ?: return null
        return partial.toRelation(name, relation.modelClassFqn() ?: return null)
    }

    /**
     * The call still needs at least two arguments. The first must be a member reference, such as a
     * ::class constant, and the first class it may refer to that is an Eloquent model becomes the
     * target.
     */
    private fun createRelationByDefinition(name: String, reference: MethodReference, partial: PartialEloquentRelation): EloquentModelRelation? =
        if (reference.parameters.size < 2) null else ((reference.getParameter(0) as?
            MemberReference)?.getPossibleClassFqnFromReference().orEmpty()).firstOrNull { it.isEloquentModel(project) }?.let {
            partial.toRelation(name, Fqn(it))
        }

    /**
     * Takes the first returned call whose lowercased name is a key of supportedRelations.
     */
    private fun getReturningRelationMethodReference(method: Method): MethodReference? =
        EloquentRelationUtil.findReturningMethodReference(method).firstOrNull { supportedRelations.keys.contains(it.name?.lowercase()) }

    // Class FQNs the given element may refer to: a member reference, a `new` expression or an attribute
    private fun getOwnerPossibleClassFqn(element: PsiElement?, deepTypesFetch: Boolean = true): List<String>? =
        when (element) {
            is MemberReference -> element.getPossibleClassFqnFromReference(deepTypesFetch)
            is NewExpression -> element.classReference?.fqn?.let { listOf(it) }
            is PhpAttribute -> element.classReference?.fqn?.let { listOf(it) }
            else -> null
        }

    companion object {
        /**
         * The trailing backslash lets the class names below be built by plain concatenation.
         */
        const val packageNamespaceFqn = "\\Staudenmeir\\EloquentHasManyDeep\\"
        const val requiredTraitFqn = "${packageNamespaceFqn}HasRelationships"
        private val hasManyDeepFqn = Fqn("${packageNamespaceFqn}HasManyDeep")
        private val hasOneDeepFqn = Fqn("${packageNamespaceFqn}HasOneDeep")
        /**
         * The keys must stay lowercase because lookups lowercase the call name first. Each key
         * maps to whether the relation is to-many and which relation class it produces.
         */
        private val supportedRelations = mapOf(
            "hasmanydeepfromrelations" to PartialEloquentRelation(true, hasManyDeepFqn),
            "hasmanydeepfromrelationswithconstraints" to PartialEloquentRelation(true, hasManyDeepFqn),
            "hasonedeepfromrelations" to PartialEloquentRelation(false, hasOneDeepFqn),
            "hasmanydeep" to PartialEloquentRelation(true, hasManyDeepFqn),
            "hasonedeep" to PartialEloquentRelation(false, hasOneDeepFqn),
        )
    }

    /**
     * Holds the per-builder many/one flag and relation class. toRelation adds the method name and
     * the resolved model, and passes null for the last constructor argument.
     */
    private data class PartialEloquentRelation(private val isMany: Boolean, private val relationTypeClassFqn: Fqn) {
        fun toRelation(name: String, resolvedModelFqn: Fqn) =
            EloquentModelRelation(name, resolvedModelFqn, isMany, relationTypeClassFqn, null)
    }
}
