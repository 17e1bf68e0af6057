/*
 * Maps Inertia page names to page files and back, and finds PHP code that renders a given page
 * name. The page file suffix comes from the selected front-end library. That library is either the
 * one `updateTypes` detected from package.json or, when detection is off or found nothing, the
 * configured default. Page lookups are delegated to each configured directory in turn. Usage
 * search scans only files whose literals contain the page name, and visits both plain PHP files
 * and the PHP embedded in Blade files.
 */
package com.selvotec.plugin.packages.inertia

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PsiSearchHelper
import com.intellij.util.Processor
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.getAllPhpFiles
import com.selvotec.plugin.common.composer.getAllJsPackagesInstalled
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.inertia.usages.InertiaPhpCallsVisitor
import com.lorlalin.plugin_pack.nullize

class InertiaPages(private val inertiaPackage: InertiaPackage) {
    /**
     * Written only by updateTypes, and cleared there when package.json is missing or no known
     * library is installed.
     */
    private var foundLibrary: InertiaPageLibrary? = null

    /**
     * A configured suffix takes priority; otherwise the suffix is a dot plus the library
     * extension, so an extension "vue" gives ".vue".
     */
    val fileSuffix: String
        get() = inertiaPackage.pageFilesSuffix.nullize() ?: ".${library.fileExtension}"

    val library: InertiaPageLibrary
        get() {
            // The detected library is ignored when the library is set up manually, and the
            // configured default is used instead.
            if (!inertiaPackage.setupLibraryManually) {
                foundLibrary?.also { return it }
            }

            // Only the exact value "ts" selects TypeScript variants; if no library matches both
            // name and language, the global default is returned.
            val typescript = inertiaPackage.defaultLibraryLanguage == "ts"

            return (InertiaPageLibrary.allLibraries.find { it.name == inertiaPackage.defaultLibrary && it.typescript == typescript }
                ?: InertiaPageLibrary.getDefaultLibrary())
        }

    val allPages: List<String>
        get() = inertiaPackage.directories.flatMap { it.getPages() }

    fun getPageFiles(page: String): List<VirtualFile> {
        return inertiaPackage.directories.flatMap { it.getFilesByPage(page) }
    }

    fun getPageName(filePath: String): String? {
        // Paths lacking the suffix return null at once; otherwise the first directory that yields
        // a name wins, so directory order decides overlaps.
        if (!filePath.endsWith(inertiaPackage.pages.fileSuffix))
            return null

        return inertiaPackage.directories.firstNotNullOfOrNull { it.getPageNameByPath(filePath) }
    }

    fun processPageUsages(pageName: String, scope: GlobalSearchScope? = null, process: (PsiElement) -> Unit) {
        val project = inertiaPackage.settings.project
        val searchHelper = PsiSearchHelper.getInstance(project)
        // The visitor reports every Inertia call it finds, and only exact name matches reach the
        // callback.
        val visitor = InertiaPhpCallsVisitor { name, element ->
            if (name == pageName) {
                process(element)
            }
        }

        // Returning true keeps the search going over every candidate file; Blade files are entered
        // only when Blade settings exist for the project.
        val processor = Processor<PsiFile> { file ->
            if (file is PhpFile) {
                file.acceptChildren(visitor)
            }
            else if (BladeSettings.getInstance(file.project) != null) {
                file.getAllPhpFiles().forEach { it.acceptChildren(visitor) }
            }

            true
        }

        searchHelper.processAllFilesWithWordInLiterals(
            pageName,
            scope ?: GlobalSearchScope.projectScope(project),
            processor,
        )
    }

    fun updateTypes(project: Project) {
        val file = LaravelIdeaSettings.getInstance(project).getProjectFile("package.json") ?: run {
            foundLibrary = null
            return
        }
        val installedPackages = getAllJsPackagesInstalled(file)
        // The TypeScript flag must match as well, so with "typescript" installed only TypeScript
        // variants qualify, and the first such library in list order is kept.
        val typescript = installedPackages.contains("typescript")
        foundLibrary = InertiaPageLibrary.allLibraries.find {
            installedPackages.contains(it.libraryImportString) && it.typescript == typescript
        }
    }
}
