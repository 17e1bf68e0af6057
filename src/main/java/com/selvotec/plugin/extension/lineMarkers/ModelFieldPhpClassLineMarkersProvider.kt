/*
 * For subclasses of the given base class, reads the default value of the class's own `model`
 * property as a static string and normalizes it into a namespace. It then puts a gutter icon on
 * the class name that navigates to that class. Each missing piece along the way (field, default,
 * string value, name identifier) ends the method without adding a marker.
 */
package com.selvotec.plugin.extension.lineMarkers

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.common.helpers.isRealAndNotStub
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import icons.LaravelIcons

class ModelFieldPhpClassLineMarkersProvider(private val baseClassFqn: String) : PhpClassLineMarkersProvider {
    override fun addEventListeners(settings: LaravelIdeaSettings, phpClass: PhpClass, result: MutableCollection<in RelatedItemLineMarkerInfo<PsiElement>>) {
        if (!phpClass.isExtends(baseClassFqn) || !phpClass.isRealAndNotStub()) {
            return
        }

        // Only a field declared in this class is looked up, so a `model` default inherited from a
        // parent class is ignored.
        val field = phpClass.findOwnFieldByName("model", false) ?: return
        val defaultValue = field.defaultValue ?: return
        val modelFqn = defaultValue.getStaticStringValue()?.getNormalizedNamespace() ?: return

        result.add(
            NavigationGutterIconBuilder.create(LaravelIcons.eloquent)
                .setTargets(NotNullLazyValue.createValue {
                    // The index lookup runs lazily, only when the targets are needed, and yields a
                    // single class or an empty list when none matches.
                    settings.phpIndex.getClassByFQNFiltered(modelFqn)?.let(::listOf) ?: listOf()
                })
                .setTooltipText("Find model")
                .setPopupTitle("Model")
                .setTooltipTitle("Model")
                .createLineMarkerInfo(phpClass.nameIdentifier ?: return)
        )
    }
}
