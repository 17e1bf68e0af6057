/*
 * Finds tags in Blade HTML whose name exactly equals a given tag within a search scope, and passes
 * each one to a processor. findAndProcessTagUsages delegates to findTagUsages and wraps each
 * XmlTag as a Usage.
 */
package com.selvotec.plugin.blade

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PsiSearchHelper
import com.intellij.psi.util.descendants
import com.intellij.psi.xml.XmlTag
import com.intellij.usageView.UsageInfo
import com.intellij.usages.Usage
import com.intellij.usages.UsageInfo2UsageAdapter
import com.intellij.util.Processor
import com.jetbrains.php.blade.html.BladeHTMLLanguage

class BladeViewTagSearcher {

    fun findAndProcessTagUsages(expectedBladeTag: String, scope: GlobalSearchScope, project: Project, processor: Processor<in Usage>) {
        findTagUsages(expectedBladeTag, scope, project) { t ->
            processor.process(UsageInfo2UsageAdapter(UsageInfo(t)))
        }
    }

    fun findTagUsages(expectedBladeTag: String, scope: GlobalSearchScope, project: Project, processor: Processor<in XmlTag>) {
        // The word index limits the scan to files that contain the tag name. A false result from
        // the processor stops the search, and files without a Blade HTML tree return true so the
        // search goes on.
        PsiSearchHelper.getInstance(project).processAllFilesWithWord(expectedBladeTag, scope, { psiFile: PsiFile ->
            psiFile.viewProvider.getPsi(BladeHTMLLanguage.INSTANCE)?.descendants(true)?.filterIsInstance<XmlTag>()?.filter { it.name == expectedBladeTag }
                ?.all { processor.process(it) } ?: true
        }, true)
    }
}
