/*
 * Sends a find-usages search on an Eloquent model method (scope, attribute or relation) on to the
 * element that the method shows up as: a query-builder method or a model property. findUsages
 * sorts the method into one of those kinds and gathers the model classes it applies to. Those come
 * from the class itself, from the models using a trait, or from the subclasses of an abstract
 * model. For each model, findRedirectElement looks for the element in the generated helper files
 * first, then in the model's own metadata. Member references inside the model are reported first,
 * then the PHP usage search on that element, all through one processor.
 */
package com.selvotec.plugin.eloquent.usageProviders

import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.usageView.UsageInfo
import com.intellij.usages.Usage
import com.intellij.usages.UsageInfo2UsageAdapter
import com.intellij.util.Processor
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.findUsages.PhpFindUsagesHandlerFactory
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpNamedElement
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.common.helpers.isEloquentAttribute
import com.selvotec.plugin.common.helpers.isEloquentScope
import com.selvotec.plugin.common.helpers.processPhpClassesInFile
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.isEloquentModel
import com.selvotec.plugin.eloquent.meta.attribute.EloquentAttributeHelper
import com.selvotec.plugin.eloquent.meta.scope.EloquentModelScope
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.eloquent.ModelsHelperWriter

import kotlin.sequences.Sequence

/**
 * Holds the searched method, the processor that receives every usage, and the caller's search
 * options.
 */
class EloquentUsageHelper(
    private val method: Method,
    private val processor: Processor<in Usage>,
    private val options: FindUsagesOptions
) {
    /**
     * Returns nothing; usages reach the caller only through the processor.
     */
    @Suppress("UnstableApiUsage")
    fun findUsages() {
        // A method outside any class has nothing to redirect to, so the search ends.
        val containingClass = method.containingClass ?: return
        val type = getMethodType(containingClass) ?: return
        val phpIndex = PhpIndex.getInstance(method.project)

        val eloquentClasses: Sequence<PhpClass> =
            if (containingClass.isTrait) {
                // A trait stands for every class using it that is an Eloquent model; FQNs that do
                // not resolve to a class are dropped.
                val traitUsages = phpIndex.getTraitUsagesByFQN(containingClass.fqn)

                traitUsages
                    .asSequence()
                    .mapNotNull { phpIndex.getClassByFQNFiltered(it) }
                    .filter { it.isEloquentModel() }
            } else {
                // A plain class must itself be a model, otherwise nothing is searched.
                if (!containingClass.isEloquentModel()) return

                sequenceOf(containingClass)
            }

        for (eloquentClass in eloquentClasses) {
            // An abstract model is replaced by its subclasses, and the Boolean from processClass
            // decides whether the subclass walk goes on.
            if (eloquentClass.isAbstract) {
                phpIndex.processAllSubclasses(eloquentClass.fqn) {
                    processClass(it, type)
                }
            } else {
                processClass(eloquentClass, type)
            }
        }
    }

    /**
     * Returns false when no redirect element exists or the processor asks to stop; otherwise it
     * returns the result of the PHP usage search.
     */
    private fun processClass(eloquentClass: PhpClass, type: EloquentMethodType): Boolean {
        val redirectElement = findRedirectElement(eloquentClass, type) ?: return false

        val reference =
            when (redirectElement.element) {
                is Field -> findThisCalls<FieldReference>(eloquentClass, redirectElement)
                is Method -> findThisCalls<MethodReference>(eloquentClass, redirectElement)
                else -> emptyList()
            }

        for (fieldReference in reference) {
            // Each matching reference becomes a usage, and the loop stops as soon as the processor
            // returns false.
            if (!processor.process(UsageInfo2UsageAdapter(UsageInfo(fieldReference as PsiReference)))) {
                return false
            }
        }

        return processPhpElementUsages(redirectElement.element)
    }

    /**
     * Collects references of type T inside the model that carry the redirect element's name and
     * whose receiver type converts to the class owning that element.
     */
    private inline fun <reified T: MemberReference> findThisCalls(
        eloquentClass: PhpClass,
        redirectElement: RedirectElement
    ) = PsiTreeUtil.collectElementsOfType(eloquentClass, T::class.java)
            .filter {
                it.name == redirectElement.element.name
            }
            .filter {
                // References with no receiver, or whose receiver type cannot be resolved, are
                // discarded.
                val classReference = it.classReference ?: return@filter false
                val types = classReference.type?.getConvertedTypes(eloquentClass.project) ?: return@filter false

                // For a scope, this keeps only calls on the query builder FQN, not same-named
                // calls on other classes.
                types.any { type -> type == redirectElement.containingClassFqn }
            }

    /**
     * The checks run in order: scope, then attribute, then relation. A method in a model that is
     * neither a scope nor an attribute counts as a relation. The return-type test only matters for
     * traits, so a trait method returning a HasMany relation is a relation, while one returning a
     * string yields null.
     */
    private fun getMethodType(eloquentClass: PhpClass): EloquentMethodType? {
        if (method.isEloquentScope()) return EloquentMethodType.Scope
        if (method.isEloquentAttribute) return EloquentMethodType.Attribute

        if (method.type.types.any {
            it.startsWith("\\Illuminate\\Database\\Eloquent\\Relations\\")
        }) return EloquentMethodType.Relation

        if (eloquentClass.isEloquentModel()) return EloquentMethodType.Relation

        return null
    }



    /**
     * Returns the element that stands for the method on the given model, together with the FQN of
     * the class that owns it, or null.
     */
    private fun findRedirectElement(
        eloquentClass: PhpClass,
        type: EloquentMethodType
    ): RedirectElement? {
        val modelFqn = eloquentClass.getFqnObject()

        when (type) {
            EloquentMethodType.Scope -> {
                val builderFqn = EloquentSpecificClasses.getQueryBuilderFqn(modelFqn)

                // The generated builder helper class is tried first; if it is missing or lacks the
                // method, the indexed classes are searched next.
                val queryBuilderClass = tryToFindHelperClass(eloquentClass.project, builderFqn.toFqn(), "_ide_helper_model_builders")
                if (queryBuilderClass != null) {
                    // The scope's name on the builder comes from getScopeName, and the element
                    // found is a builder method.
                    val field = queryBuilderClass.findMethodByName(EloquentModelScope.getScopeName(method))

                    if (field != null) return RedirectElement(field, builderFqn)
                }

                val phpIndex = PhpIndex.getInstance(eloquentClass.project)

                // Among all classes with the builder FQN, the first one that has the method wins.
                phpIndex.getClassesByFQN(builderFqn).forEach { clazz ->
                    val field = clazz.findMethodByName(EloquentModelScope.getScopeName(method))
                    if (field != null) return RedirectElement(field, builderFqn)
                }

                return null
            }

            EloquentMethodType.Attribute -> {
                val attribute = EloquentAttributeHelper.getAttributeMeta(method) ?: return null

                val modelHelperField = tryToFindHelperClass(eloquentClass.project, modelFqn, "_ide_helper_models")
                if (modelHelperField != null) {
                    // Searches for a property, not a constant, named after the attribute in the
                    // model's helper class.
                    val field = modelHelperField.findFieldByName(attribute.name, false)

                    if (field != null) return RedirectElement(field, modelFqn.value)
                }

                // Falls back to the attribute field in the model's metadata, which may have no PSI
                // element.
                val field = eloquentClass.eloquentInfo()?.findFieldByName(attribute.name) ?: return null

                return RedirectElement(field.psiElement ?: return null, modelFqn.value)
            }

            EloquentMethodType.Relation -> {
                val modelHelperField = tryToFindHelperClass(eloquentClass.project, modelFqn, "_ide_helper_models")
                if (modelHelperField != null) {
                    // A relation surfaces as a helper property named exactly like the method.
                    val field = modelHelperField.findFieldByName(method.name, false)

                    if (field != null) return RedirectElement(field, modelFqn.value)
                }

                val relation = eloquentClass.eloquentInfo()?.relations?.get(method.name) ?: return null

                return RedirectElement(relation.field ?: return null, eloquentClass.fqn)
            }
        }
    }

    /**
     * Runs the platform PHP usage search on the element, passing each result to the same
     * processor.
     */
    private fun processPhpElementUsages(element: PsiElement): Boolean {
        val factory = PhpFindUsagesHandlerFactory(element.project)
        val handler = factory.createFindUsagesHandler(element, true)

        // The options are cloned so that forcing isUsages on leaves the caller's options
        // untouched.
        val newOptions = options.clone() as FindUsagesOptions
        newOptions.isUsages = true

        // Without a handler the result is false.
        return handler?.processElementUsages(element, {
            processor.process(UsageInfo2UsageAdapter(it))
        }, newOptions) ?: false
    }

    /**
     * Reads the helper-code directory from personal settings and opens the helper file named from
     * the prefix and the model's namespace. Returns the class in it whose FQN equals the model's,
     * or null if any step finds nothing.
     */
    private fun tryToFindHelperClass(
        project: Project,
        modelFqn: Fqn,
        helperFileNamePrefix: String,
    ): PhpClass? {
        val settings = LaravelIdeaSettings.getInstance(project)
        val psiDirectory = settings.getProjectPsiDirectory(settings.personalSettings().helperCode.directory) ?: return null

        val file = psiDirectory.findFile(ModelsHelperWriter.getFileName(helperFileNamePrefix, modelFqn.namespace)) as? PhpFile ?: return null

        var helperClass: PhpClass? = null

        file.processPhpClassesInFile {
            if (it.getFqnObject() == modelFqn) {
                helperClass = it

                // Returning false stops the scan at the first matching class.
                return@processPhpClassesInFile false
            }

            return@processPhpClassesInFile true
        }

        return helperClass
    }

    private enum class EloquentMethodType {
        Scope, Attribute, Relation
    }

    /**
     * Pairs the element with the FQN that references' receiver types must match in findThisCalls.
     */
    class RedirectElement(val element: PhpNamedElement, val containingClassFqn: String)
}
