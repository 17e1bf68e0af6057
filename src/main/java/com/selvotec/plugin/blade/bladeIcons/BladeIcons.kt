/*
 * Maps Blade icon names to SVG files and lists every available icon name, using the icon sets
 * reported by BladeIconsFetch as set names with their directory paths. Nothing is cached: each
 * lookup and each read of icons calls the fetcher and the file system again.
 */
package com.selvotec.plugin.blade.bladeIcons

import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.selvotec.plugin.common.virtualFiles.FilteringRecursiveFileVisitor
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.clearFileName
import java.util.concurrent.ConcurrentHashMap

class BladeIcons(private val settings: LaravelIdeaSettings, packageSettings: BladeIconsPackage) {
    private val fetch: BladeIconsFetch = BladeIconsFetch(settings, packageSettings)

    fun getFileByIconName(name: String): PsiFile? {
        var file: PsiFile? = null
        // The callback returns whether a file was found for this set; sets whose name is not a
        // prefix of the name return false.
        fetch.getAllIconSets { iconSetName, paths ->
            if (!name.startsWith(iconSetName)) false
            else {
                // The set name is stripped and dots become folders, e.g. set "set-" and name
                // "set-a.b" give "a/b.svg".
                val viewFileName = name.removePrefix(iconSetName).replace('.', '/') + ".svg"
                // The first path of the set that holds the file wins.
                file = paths.firstNotNullOfOrNull { path ->
                    settings.getProjectFile("${path.clearFileName()}/$viewFileName")?.let {
                        PsiManager.getInstance(settings.project).findFile(it)
                    }
                }
                file != null
            }
        }
        return file
    }

    val icons: List<String>
        get() {
            // Used as a set keyed by set name and path, so a repeated pair is scanned only once.
            val sets = ConcurrentHashMap<Pair<String, String>, Boolean>()
            fetch.getAllIconSets { iconSetName, paths ->
                for (path in paths) sets[iconSetName to path] = true
                false
            }
            return sets.keys.flatMap { (iconSetName, path) -> getComponentsFromFiles(iconSetName, path) }
        }

    private fun getComponentsFromFiles(iconSetName: String, path: String): List<String> {
        // A path that does not resolve to a project file contributes no icons.
        return FilteringRecursiveFileVisitor.getFileStrings(
            settings.getProjectFile(path) ?: return emptyList(), ".svg", '.', iconSetName
        )
    }
}
