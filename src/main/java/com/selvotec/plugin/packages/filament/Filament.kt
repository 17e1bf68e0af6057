/*
 * Finds the Eloquent model class that an editor element belongs to. It first guesses from the
 * enclosing class's name or namespace whether that class is a resource, a relation manager, or a
 * class in a Tables or Schemas namespace. It then reads the static string default of the class's
 * own `model` or `relationship` field through PhpIndex. getBaseResourceFqn maps a nested namespace
 * back to its resource class, using a naming scheme that depends on the project's package version.
 * Relation lookups resolve the named relation on that resource's model, and results go to a
 * callback rather than being returned.
 */
package com.selvotec.plugin.packages.filament

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNamespaceFromFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelation
import com.selvotec.plugin.eloquent.meta.relation.PsiEloquentRelation
import com.lorlalin.plugin_pack.strings.addSuffix
import com.lorlalin.plugin_pack.strings.singularize

object Filament {
    const val validationRulesClassFqn = "\\Filament\\Forms\\Components\\Concerns\\CanBeValidated"

    /**
     * Only the suffix is checked, so any class ending in "Resource" counts, for example
     * App\Http\UserResource.
     */
    fun looksLikeFilamentResource(fqn: String): Boolean {
        return fqn.endsWith("Resource")
    }

    fun looksLikeFilamentRelationManager(fqn: String): Boolean {
        val namespace = fqn.getNamespaceFromFqn()
        // True for a class named like OrdersRelationManager, or for any class whose namespace's
        // last segment is RelationManagers.
        return fqn.endsWith("RelationManager") || namespace.getClassNameFromFqn() in arrayOf(
            "RelationManagers",
        )
    }

    fun looksLikeFilamentSeparatedClass(fqn: String): Boolean {
        val namespace = fqn.getNamespaceFromFqn()
        return namespace.getClassNameFromFqn() in arrayOf("Tables", "Schemas")
    }

    /**
     * Calls the callback at most once, and only for resource classes; nothing happens when the
     * `model` default is missing or not a static string.
     */
    inline fun getModelFqn(element: PsiElement, callback: (String) -> Unit) {
        val phpClass = PsiTreeUtil.getParentOfType(element, PhpClass::class.java)

        if (phpClass != null) {
            val fqn = phpClass.fqn

            if (Filament.looksLikeFilamentResource(fqn)) {
                val field = phpClass.findOwnFieldByName("model", false)

                field?.defaultValue?.getStaticStringValue()?.let {
                    val namespace = it.getNormalizedNamespace()

                    callback(namespace)
                }
            }
        }
    }

    /**
     * The three checks run independently, so a class matching more than one, such as
     * App\Tables\FooResource, can call the callback more than once.
     */
    inline fun getModelFqnDeeply(element: PsiElement, callback: (String) -> Unit) {
        val phpClass = PsiTreeUtil.getParentOfType(element, PhpClass::class.java)

        if (phpClass != null) {
            val classFqn = phpClass.fqn

            if (Filament.looksLikeFilamentResource(classFqn)) {
                val field = phpClass.findOwnFieldByName("model", false)

                field?.defaultValue?.getStaticStringValue()?.let {
                    val namespace = it.getNormalizedNamespace()

                    callback(namespace)
                }
            }

            if (Filament.looksLikeFilamentRelationManager(classFqn)) {
                val field = phpClass.findOwnFieldByName("relationship", false)

                field?.defaultValue?.getStaticStringValue()?.let { relationName ->
                    val project = phpClass.getProject()

                    Filament.getBaseResourceFqn(project, classFqn)?.let { resourceFqn ->
                        val address = element.getProject()

                        // An unresolved relation ends the whole lookup
                        val modelFqn = getRelationManagerRelation(
                            address,
                            resourceFqn,
                            relationName,
                        )?.classInfo()?.modelClass?.value ?: return

                        // Here the model comes from the relation's class info, not from a field on
                        // the current class.
                        callback(modelFqn)
                    }
                }
            }

            if (Filament.looksLikeFilamentSeparatedClass(classFqn)) {
                val project = phpClass.getProject()

                // The lambda's value is the base resource FQN, whose own `model` field is read
                // next.
                Filament.getBaseResourceFqn(project, classFqn)?.let { modelFqn ->
                    val address = element.getProject()

                    // Unlike the resource branch, this string is passed on without
                    // getNormalizedNamespace.
                    val relation = getResourceModelFqn(address, modelFqn)

                    if (relation != null) {
                        callback(relation)
                    }
                }
            }
        }
    }

    fun isInFilamentClass(element: PsiElement): Boolean {
        val phpClass = PsiTreeUtil.getParentOfType(element, PhpClass::class.java)

        if (phpClass != null) {
            val fqn = phpClass.fqn

            // Classification uses names only; inheritance is not checked.
            return Filament.looksLikeFilamentResource(fqn)
                    || Filament.looksLikeFilamentRelationManager(fqn)
                    || Filament.looksLikeFilamentSeparatedClass(fqn)
        }

        // An element with no enclosing PHP class is never treated as belonging to one of these
        // classes.
        return false
    }

    fun getResourceModelFqn(project: Project, resourceFqn: String): String? {
        // Takes the first indexed class with this FQN whose own `model` field has a static string
        // default, and returns null if there is none.
        return PhpIndex.getInstance(project).getClassesByFQN(resourceFqn).firstNotNullOfOrNull { phpClass ->
            phpClass.findOwnFieldByName("model", false)
                ?.defaultValue
                ?.getStaticStringValue()
        }
    }

    fun getRelationManagerRelation(
        project: Project,
        baseResourceFqn: String,
        relationName: String
    ): EloquentRelation? {
        val phpIndex = PhpIndex.getInstance(project)

        val modelFqn = phpIndex.getClassesByFQN(baseResourceFqn).firstNotNullOfOrNull { phpClass ->
            phpClass.findOwnFieldByName("model", false)
                ?.defaultValue
                ?.getStaticStringValue()
        } ?: return null

        // Yields null when the model has no Eloquent info or no relation with this name.
        return modelFqn
            .eloquentInfo(phpIndex)
            ?.relations
            ?.get(relationName) as PsiEloquentRelation?
    }

    /**
     * @param relationName The relation name of the RelationManager
     */
    fun getRelationManagerModelFqn(
        project: Project,
        baseResourceFqn: String,
        relationName: String
    ): String? {
        // Returns null if any step, from resource to relation to model class, is missing.
        return getRelationManagerRelation(project, baseResourceFqn, relationName)?.modelClassFqn()?.value
    }

    /**
     * Resolves the base resource FQN from a RelationManager, Schemas or Tables class FQN.
     *
     * Example:
     *   Input:  App\Filament\Resources\CustomerResource\RelationManagers\OrdersRelationManager
     *   Output: App\Filament\Resources\CustomerResource (v3)
     */
    fun getBaseResourceFqn(project: Project, relationManagerFqn: String): String? {
        // Falls back to the older layout when the service or version is unavailable.
        val v4structure = FilamentPackage.getInstance(project)?.filamentVersion?.hasResourceNamespaces() ?: false

        val namespace = relationManagerFqn.getNamespaceFromFqn()

        // Only the namespace's final segment is matched, and the first suffix that matches decides
        // the result.
        for (possibleSuffix in listOf(
            "\\RelationManagers",
            "\\Schemas",
            "\\Tables",
        )) {
            if (namespace.endsWith(possibleSuffix)) {
                return if (v4structure) {
                    guessResourceFqn(namespace, possibleSuffix)
                } else {
                    namespace.removeSuffix(possibleSuffix)
                }
            }
        }

        // Reached for classes outside these namespaces, for example a class directly in
        // App\Filament\Resources.
        return null
    }

    /**
     * Builds the namespace, then a backslash, then the singular of the namespace's last segment,
     * then "Resource"; for example, ...\Customers\Tables gives ...\Customers\CustomerResource.
     */
    private fun guessResourceFqn(resourceNamespaceFqn: String, possibleSuffix: String): String {
        val namespace = resourceNamespaceFqn.removeSuffix(possibleSuffix)
        val modelName = namespace
            .substringAfterLast("\\")
            .singularize()

        return namespace
            .addSuffix("\\$modelName")
            .addSuffix("Resource")
    }
}
