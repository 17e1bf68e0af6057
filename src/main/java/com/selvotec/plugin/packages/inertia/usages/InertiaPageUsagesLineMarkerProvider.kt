/*
 * Adds a gutter icon to a file that maps to an Inertia page name, and the icon navigates to the
 * places that use that page. It is gated by the plugin settings, the package service and its
 * enabled flag, the showPageUsagesLineMarker switch, and a successful path-to-page-name lookup.
 */
package com.selvotec.plugin.packages.inertia.usages

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.inertia.InertiaPackage
import icons.LaravelIcons

class InertiaPageUsagesLineMarkerProvider : RelatedItemLineMarkerProvider() {
    override fun collectNavigationMarkers(
        psiFile: PsiElement,
        result: MutableCollection<in RelatedItemLineMarkerInfo<*>>
    ) {
        // The marker is anchored on the file element itself, so any other element is skipped.
        if (psiFile !is PsiFile) return

        val project = psiFile.project
        val settings = LaravelIdeaSettings.getInstance(project)
        if (settings.disabled()) return

        val pack = project.getService(InertiaPackage::class.java) ?: return
        if (!pack.enabled()) return
        if (!pack.showPageUsagesLineMarker) return

        val path = settings.getInProjectPath(psiFile) ?: return
        val name = pack.pages.getPageName(path) ?: return
        val builder = NavigationGutterIconBuilder
            .create(LaravelIcons.laravel)
            .setTargets(NotNullLazyValue.createValue {
                val results = ArrayList<PsiElement>()
                // This call passes no search scope, so whatever default processPageUsages defines
                // applies.
                pack.pages.processPageUsages(name) { results.add(it) }
                results
            })
            .setTooltipText("Find usages")
            .setPopupTitle("Finds Page Usages")
            .setTooltipTitle("Finds Page Usages")

        val info = builder.createLineMarkerInfo(psiFile)

        result.add(info)
    }
}
