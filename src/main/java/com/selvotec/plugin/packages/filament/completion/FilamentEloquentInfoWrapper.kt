/*
 * Finds the Eloquent model behind code written inside a Filament class, so completion can offer
 * that model's data. The name of the enclosing PhpClass is tested in turn as a resource, a
 * relation manager and a separated class such as a form or filter. A resource reads its own model
 * field, a relation manager resolves its relationship through the base resource, and a separated
 * class takes the base resource's model.
 */
package com.selvotec.plugin.packages.filament.completion

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper
import com.selvotec.plugin.packages.filament.Filament

class FilamentEloquentInfoWrapper(private val element: PsiElement) : EloquentInfoWrapper() {
    override fun eloquentInfo(): EloquentInfo? {
        with(Filament) {
            val phpClass = PsiTreeUtil.getParentOfType(element, PhpClass::class.java) ?: return null
            val fqn = phpClass.fqn

            if (looksLikeFilamentResource(fqn)) {
                // Only a non-constant field declared on this class with a static string default
                // counts; without one, the search falls through to the later checks.
                val modelProperty = phpClass.findOwnFieldByName("model", false)
                if (modelProperty != null) {
                    val modelNameInProperty = modelProperty.defaultValue?.getStaticStringValue()
                    if (modelNameInProperty != null) {
                        val modelFqn = modelNameInProperty.getNormalizedNamespace()
                        return modelFqn.eloquentInfo(element.project)
                    }
                }
            }

            if (looksLikeFilamentRelationManager(fqn)) {
                val baseRelationProperty = phpClass.findOwnFieldByName("relationship", false)
                if (baseRelationProperty != null) {
                    val modelNameInProperty = baseRelationProperty.defaultValue?.getStaticStringValue()
                    if (modelNameInProperty != null) {
                        val baseRelationName = modelNameInProperty

                        // Once a base resource is found, this branch returns its answer, null
                        // included, and the separated-class check below is never tried. Without a
                        // base resource the search falls through.
                        val filamentResource = getBaseResourceFqn(phpClass.project, fqn)    // App\Filament\Resources\UserResource
                        if (filamentResource != null) {
                            val relationManagerRelation = getRelationManagerRelation(element.project,
                                filamentResource,
                                baseRelationName,
                            )
                            if (relationManagerRelation != null) {
                                // The related model class comes from the relation's classInfo, so
                                // a relationship field of "posts" yields the model that the posts
                                // relation points to.
                                val modelClass =
                                    relationManagerRelation.classInfo()?.modelClass ?: return null
                                return modelClass.eloquentInfo(element.project)
                            }
                            return null
                        }
                    }
                }
            }

            // forms, filters can access to the model
            if (looksLikeFilamentSeparatedClass(fqn)) {
                val filamentResource = getBaseResourceFqn(phpClass.project, fqn)    // App\Filament\Resources\UserResource
                if (filamentResource != null) {
                    val resourceModelClassFqn = getResourceModelFqn(element.project, filamentResource)
                    if (resourceModelClassFqn != null) {
                        return resourceModelClassFqn.eloquentInfo(element.project)
                    }
                }
            }
        }

        return null
    }
}
