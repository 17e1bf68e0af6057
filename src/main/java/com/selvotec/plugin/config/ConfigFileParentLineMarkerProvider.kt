/*
 * Puts a gutter icon on a PHP config file that links to its parent config file. The parent is the
 * first file later in the settings' config file list that has the same name. The parent's PSI file
 * is looked up lazily, only when the icon's targets are requested.
 */
package com.selvotec.plugin.config

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.extension.lineMarkers.LaravelLineMarkersSettings
import com.selvotec.plugin.extension.settings.laravelSettings
import icons.LaravelIcons

class ConfigFileParentLineMarkerProvider: RelatedItemLineMarkerProvider() {
    override fun collectNavigationMarkers(
        element: PsiElement,
        result: MutableCollection<in RelatedItemLineMarkerInfo<*>>
    ) {
        // Skips anything that is not a PHP file, and stops when this marker is disabled in the
        // line marker settings.
        if (element !is PhpFile) return
        if (!LaravelLineMarkersSettings.getInstance().configFileParents) return
        val settings = element.laravelSettings() ?: return
        val filePath = settings.getInProjectPath(element) ?: return

        // Stays null until the current file is reached in the list, so only files listed after it
        // can become its parent.
        var findName: String? = null

        for (file in settings.config.allConfigFiles) {
            // Example: with the list [a/app.php, b/app.php], a/app.php sets findName to its name,
            // and b/app.php then matches it; if the current file is b/app.php, no later file
            // exists, so no marker is added.
            if (file.path == filePath) {
                findName = file.name
                continue
            }

            if (findName != null && file.name == findName) {
                result.add(NavigationGutterIconBuilder
                    .create(LaravelIcons.parentConfigFile)
                    .setTargets(NotNullLazyValue.createValue {
                        listOfNotNull(settings.getProjectPsiFile(file.path))
                    })
                    .setPopupTitle("Parent Config File: ${file.path}")
                    .setTooltipTitle("Parent Config File: ${file.path}")
                    .setTooltipText("Parent Config File: ${file.path}")
                    .createLineMarkerInfo(element)
                )
                // Only the first matching later file gets a marker.
                return
            }
        }
    }
}
