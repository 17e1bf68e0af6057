/*
 * Adds Laravel gutter icons to PHP class declarations. collectNavigationMarkers accepts only the
 * class-name leaf and checks the project and line-marker settings. It then runs two independent
 * checks: a policy class gets an icon pointing to its model, and an Eloquent model gets an icon
 * listing its helper class plus the files of its related elements. Targets are wrapped in lazy
 * values, so the index and relation lookups wait until the targets are first read. The model
 * icon's renderer gives special text and an icon to targets that share the model's short name.
 */
package com.selvotec.plugin.eloquent.lineMarkers

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder
import com.intellij.codeInsight.navigation.impl.PsiTargetPresentationRenderer
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.helpers.isHelperClass
import com.selvotec.plugin.common.helpers.isRealAndNotStub
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.isEloquentModel
import com.selvotec.plugin.eloquent.relatedClasses.EloquentModelRelatedElementsFetch
import com.selvotec.plugin.extension.lineMarkers.LaravelLineMarkersSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import icons.LaravelIcons
import javax.swing.Icon

class EloquentModelsLineMarkerProvider : RelatedItemLineMarkerProvider() {
    override fun collectNavigationMarkers(element: PsiElement, result: MutableCollection<in RelatedItemLineMarkerInfo<*>>) {
        // Non-leaf elements such as the PhpClass node itself are skipped, so markers attach only
        // to leaves.
        if (element !is LeafPsiElement) return

        val parent = element.parent

        // we are only marking classes with identifier as target
        val phpClass = parent as? PhpClass ?: return
        // Matching the name identifier means each class yields at most one marker element, and so
        // no duplicate icons.
        if (phpClass.nameIdentifier != element || !phpClass.isRealAndNotStub()) {
            return
        }

        val settings = LaravelIdeaSettings.getInstance(element.project)

        // Both the project settings and the global line-marker toggle below must allow markers;
        // any one of them can stop both icons.
        if (settings.disabled() || settings.isLumen) return

        if (!LaravelLineMarkersSettings.getInstance().eloquent) return

        // The two checks do not exclude each other, so a class that passes both adds two markers
        // to result.
        addPolicyModel(settings, phpClass, result, element)
        addEloquentModel(settings, phpClass, result, element)
    }

    private fun addPolicyModel(
        settings: LaravelIdeaSettings,
        phpClass: PhpClass,
        result: MutableCollection<in RelatedItemLineMarkerInfo<PsiElement>>,
        element: PsiElement
    ) {
        if (settings.authorization.looksLikePolicy(phpClass, settings)) {
            // If the policies provider maps this policy to no model FQN, no icon is added.
            val model = settings.authorization.getPoliciesProvider(settings).getModelFqn(phpClass.fqn) ?: return

            val builder = NavigationGutterIconBuilder
                .create(LaravelIcons.laravel)
                .setTargets(getNavigationTargetByFqn(phpClass.project, model))
                .setTooltipText("Find model")
                .setPopupTitle("Model")
                .setTooltipTitle("Model")

            result.add(builder.createLineMarkerInfo(element))
        }
    }

    private fun addEloquentModel(
        settings: LaravelIdeaSettings,
        phpClass: PhpClass,
        result: MutableCollection<in RelatedItemLineMarkerInfo<PsiElement>>,
        element: PsiElement
    ) {
        if (!phpClass.isEloquentModel()) return

        // The short name is captured for the renderer. Any PhpClass target with that name, in any
        // namespace, is drawn as the model UI entry.
        val className = phpClass.name

        val builder = NavigationGutterIconBuilder
            .create(LaravelIcons.laravel)
            .setTargets(getEloquentModelNavigationTargetByFqn(settings, phpClass))
            .setTooltipText("Find migration, policy, factory, etc.")
            .setPopupTitle("Eloquent Model Related Classes")
            .setTooltipTitle("Eloquent Model Related Classes")
            .setTargetRenderer {
                object : PsiTargetPresentationRenderer<PsiElement>() {

                    override fun getContainerText(element: PsiElement): String? {
                        // Returning null hides the container (location) text for the matching
                        // class.
                        return if (element is PhpClass && element.name == className) {
                            null
                        } else {
                            super.getContainerText(element)
                        }
                    }

                    override fun getElementText(element: PsiElement): String? {
                        return if (element is PhpClass && element.name == className) {
                            "Eloquent Model UI"
                        } else {
                            super.getElementText(element)
                        }
                    }

                    override fun getIcon(element: PsiElement): Icon? {
                        return if (element is PhpClass && element.name == className) {
                            LaravelIcons.laravel
                        } else {
                            super.getIcon(element)
                        }
                    }
                }
            }

        result.add(builder.createLineMarkerInfo(element))
    }

    private fun getNavigationTargetByFqn(project: Project, fqn: String): NotNullLazyValue<Collection<PsiElement>> {
        return NotNullLazyValue.createValue {
            val phpIndex = PhpIndex.getInstance(project)

            val pc = phpIndex.getClassByFQNFiltered(fqn)

            // If the filtered lookup finds no class, the target list is empty rather than holding
            // null.
            listOfNotNull<PsiElement>(pc)
        }
    }

    private fun getEloquentModelNavigationTargetByFqn(
        settings: LaravelIdeaSettings,
        modelClass: PhpClass,
    ): NotNullLazyValue<Collection<PsiElement>> {
        return NotNullLazyValue.createValue {
            // Takes the first class in the model's info that passes isHelperClass. It is null when
            // there is no info or no class matches.
            val modellHelper= modelClass.eloquentInfo()?.phpClasses?.firstOrNull {
                it.isHelperClass()
            }

            // The helper class comes first, then one target per related element. The targets are
            // containing files rather than the elements themselves.
            listOfNotNull<PsiElement>(modellHelper) + EloquentModelRelatedElementsFetch.findForModel(settings, modelClass).flatMap {lineMarkerElements ->
                lineMarkerElements.elements.mapNotNull {
                    // Elements with no navigatable, or whose navigatable has no containing file,
                    // are dropped.
                    it.getNavigatable(settings)?.containingFile
                }
            }
        }
    }
}
