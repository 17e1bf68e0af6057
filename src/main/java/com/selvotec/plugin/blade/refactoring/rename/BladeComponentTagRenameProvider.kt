/*
 * Renames Blade component tags across the project: it collects every XmlTag the tag searcher
 * reports for the old name and sets each one's name to the new one, reporting how many were found.
 */
package com.selvotec.plugin.blade.refactoring.rename

import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlTag
import com.selvotec.plugin.blade.BladeViewTagSearcher

class BladeComponentTagRenameProvider(
    private val project: Project,
    private val oldTagName: String,
    private val newTagName: String,
) : ElementsRenameProvider<XmlTag> {
    override fun getElements(): List<XmlTag> = buildList {
        val searchScope = GlobalSearchScope.projectScope(project)

        BladeViewTagSearcher().findTagUsages(oldTagName, searchScope, project) {
            add(it)
            // Returning true keeps the search running, so every usage in the project scope is
            // collected, not only the first.
            true
        }
    }

    override fun renameElements(elements: List<XmlTag>) {
        elements.forEach { element ->
            element.name = newTagName
        }
    }

    override fun getRenameString() = "Tags: <$oldTagName> -> <$newTagName>"

    override fun getNotificationText(elements: List<XmlTag>): String? {
        // An empty search gives no notification text, so no notification is shown.
        if (elements.isEmpty()) {
            return null
        }

        return "$oldTagName -> $newTagName: processed ${elements.size} component tags"
    }
}
