/*
 * Adds navigation gutter icons on PHP class names. An event class gets a marker leading to its
 * listeners, and a listener class gets one leading to its events. Enabled package integrations
 * that implement PhpClassLineMarkersProvider can add their own markers. collectNavigationMarkers
 * filters the element and checks the global switches, then delegates to the two private builders.
 * Those builders query the events provider from the element's Laravel settings. Navigation targets
 * are resolved lazily.
 */
package com.selvotec.plugin.extension.lineMarkers

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.generation.getCodeGenerationNamespacePart
import icons.LaravelIcons

class LaravelPhpClassLineMarkerProvider : RelatedItemLineMarkerProvider() {
    override fun collectNavigationMarkers(element: PsiElement, result: MutableCollection<in RelatedItemLineMarkerInfo<*>>) {
        // The platform calls this for every element; only leaf tokens are considered, so each
        // class is handled once, at its name identifier.
        if (element !is LeafPsiElement) return

        val phpClass = (element.parent as? PhpClass) ?: return
        val settings = element.laravelSettings() ?: return

        // Rejects other leaf children of the class, such as keywords, so the marker sits only on
        // the class name.
        if (phpClass.nameIdentifier != element) return

        val lineMarkersSettings = LaravelLineMarkersSettings.getInstance()

        // A single switch covers both directions, so turning off Event listeners hides event
        // markers and listener markers alike.
        if (lineMarkersSettings.event) {
            addEventListeners(settings, phpClass, result, element)
            addListenerEvents(settings, phpClass, result, element)
        }

        if (lineMarkersSettings.packageLineMarkers) {
            settings.packages.let {
                (it.enabledPackages() + it.enabledAdditionalSupport())
                    .filterIsInstance<PhpClassLineMarkersProvider>()
                    .forEach { provider -> provider.addEventListeners(settings, phpClass, result) }
            }
        }
    }

    private fun addEventListeners(
        settings: LaravelIdeaSettings,
        phpClass: PhpClass,
        result: MutableCollection<in RelatedItemLineMarkerInfo<PsiElement>>,
        element: PsiElement,
    ) {
        val fqn = phpClass.fqn
        // A class qualifies only if its namespace contains Events or the namespace part configured
        // for the createEvent generator. For example, App\Events\OrderShipped passes, while
        // App\Models\Order returns here.
        if (
            !fqn.contains("\\Events\\")
            && !fqn.contains(getCodeGenerationNamespacePart(settings, "createEvent"))
        ) return

        val eventsProvider = settings.events.getEventsProvider(settings)
        // Slashes become backslashes and the name is normalized before the lookup; a null or empty
        // handler list means no marker.
        val listeners = eventsProvider.getHandlersByEvent(Fqn(fqn.replace('/', '\\').getNormalizedNamespace()))
            ?.takeIf { it.isNotEmpty() }
            ?: return

        result.add(
            NavigationGutterIconBuilder
                .create(LaravelIcons.event)
                .setTargets(NotNullLazyValue.createValue {
                    // Runs only when the targets are first needed; listeners whose PSI element
                    // cannot be found are dropped.
                    listeners.mapNotNull { it.findPsiElement(settings.project) }
                })
                .setTooltipText("Find listeners")
                .setPopupTitle("Listeners")
                .setTooltipTitle("Listeners")
                .createLineMarkerInfo(element)
        )
    }

    private fun addListenerEvents(
        settings: LaravelIdeaSettings,
        phpClass: PhpClass,
        result: MutableCollection<in RelatedItemLineMarkerInfo<PsiElement>>,
        element: PsiElement,
    ) {
        val fqn = phpClass.fqn
        if (
            !fqn.contains("\\Listeners\\")
            && !fqn.contains(getCodeGenerationNamespacePart(settings, "createListener"))
        ) return

        val eventsProvider = settings.events.getEventsProvider(settings)
        // A listener with no events gets no marker.
        val events = eventsProvider.getEventsByListener(Fqn(fqn)).takeIf { it.count() > 0 } ?: return

        result.add(
            NavigationGutterIconBuilder
                .create(LaravelIcons.event)
                .setTargets(NotNullLazyValue.createValue {
                    val index = PhpIndex.getInstance(phpClass.project)
                    // Each event name is resolved through the PHP index, unresolved names are
                    // skipped, and distinct removes repeated classes.
                    events
                        .mapNotNull { index.getClassByFQNFiltered(it) }
                        .toList()
                        .distinct()
                })
                .setTooltipText("Find events")
                .setPopupTitle("Events")
                .setTooltipTitle("Events")
                .createLineMarkerInfo(element)
        )
    }
}
