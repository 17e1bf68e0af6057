/*
 * Collects relations that service providers register on Eloquent models through static
 * resolveRelationUsing calls, keyed by the model class. updateMetadata walks the PSI tree of each
 * subclass of the framework service provider class that the PHP index returns. For each matching
 * call it resolves the model, reads the relation name and closure, and builds an
 * EloquentModelRelation. The finished map replaces externalRelations in a single assignment.
 */
package com.selvotec.plugin.eloquent

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getFunctionParameter
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.eloquent.meta.DefaultModelChecker
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.metadata.MetadataUpdater
import com.selvotec.plugin.helperCodeGeneration.eloquent.relations.EloquentModelRelation

class EloquentProjectService(private val settings: LaravelIdeaSettings): MetadataUpdater<Unit>(settings) {
    /**
     * Empty until the first update finishes; each update replaces it as a whole rather than
     * filling it in place.
     */
    var externalRelations: Map<Fqn, List<EloquentModelRelation>> = emptyMap()

    override val processName = "Calculating Eloquent project configuration"

    /**
     * Read from the project's custom method settings on every access, so it does not depend on
     * updateMetadata having run.
     */
    val isUnguardedInspectionDisabled get() = CustomMethods.modelUnguardMethod.hasKey(settings.project, "1")

    override fun updateMetadata() {
        val result = mutableMapOf<Fqn, MutableList<EloquentModelRelation>>()
        // Collects relations registered with Model::resolveRelationUsing() inside service providers
        (settings.phpIndex.getAllSubPhpClasses(FrameworkClasses.serviceProvider)).forEach {
            psi ->
            psi.acceptChildren(object : PsiRecursiveElementWalkingVisitor() {
                override fun visitElement(element: PsiElement) {
                    // super.visitElement keeps the walk going into children; any branch that
                    // returns without calling it skips that element's subtree.
                    if (element !is MethodReference || !element.isStatic) return super.visitElement(element)
                    when (element.name) {
                        "resolveRelationUsing" -> {
                            val modelInfo = (element.classReference as? ClassReference)?.fqn?.eloquentInfo(settings.phpIndex) ?: return
                            // Calls with fewer than two arguments are skipped.
                            if (element.parameters.size < 2) return
                            val relationName = element.getParameter(0).getStringValue()?.value ?: return
                            val relationLambda = element.getFunctionParameter(1) ?: return
                            // A null result from the factory drops this call, leaving the map
                            // untouched.
                            val relatedModel = EloquentModelRelation.createFromFunction(relationName, relationLambda, DefaultModelChecker(settings.phpIndex), modelInfo.primaryKey) ?: return
                            // Relations for the same model from several providers collect in one
                            // list, and duplicates are kept.
                            result.getOrPut(modelInfo.modelClass) { mutableListOf() }.add(relatedModel)
                        }
                        else -> super.visitElement(element)
                    }
                }
            })
        }
        externalRelations = result
    }
}
