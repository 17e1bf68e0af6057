/*
 * Indexes route names declared in route files, keyed by each Route's string form with no stored
 * value. For each file, the indexer checks the settings and isRouteFile first. It then walks the
 * PHP tree with RouteNamesVisitor, which fills a map from each Route to its PSI element. Only the
 * keys of that map are kept.
 */
package com.selvotec.plugin.extension.indices

import com.intellij.psi.PsiElement
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.LaravelRoutes
import com.selvotec.plugin.routing.helpers.isRouteFile
import com.selvotec.plugin.routing.models.Route
import com.selvotec.plugin.routing.names.RouteNamesVisitor

class RouteNamesIndex : BaseStringFileBasedIndex() {
    override fun getName(): ID<String, Unit> {
        return LaravelRoutes.INDEX_KEY
    }

    override fun getIndexer(): DataIndexer<String, Unit, FileContent> {
        return DataIndexer { fileContent: FileContent -> indexFileContent(fileContent) }
    }

    override fun getVersion(): Int {
        // Raise this number whenever the stored key format changes, so stale entries are rebuilt.
        return 15
    }

    private fun indexFileContent(fileContent: FileContent): Map<String, Unit?> {
        val settings = LaravelIdeaSettings.getInstance(fileContent.project)
        if (settings.indexDisabled()) {
            return emptyMap()
        }
        if (!fileContent.file.isRouteFile()) {
            return emptyMap()
        }
        val phpFile = fileContent.psiFile as? PhpFile ?: return emptyMap()
        val elements = mutableMapOf<Route, PsiElement>()
        phpFile.acceptChildren(RouteNamesVisitor(elements, settings))
        // The PSI elements are dropped here; only the converted strings reach the index.
        return elements.keys.associate { it.convertToString() to null }
    }
}
