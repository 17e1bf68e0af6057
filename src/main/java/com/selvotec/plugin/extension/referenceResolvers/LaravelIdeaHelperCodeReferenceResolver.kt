/*
 * Filters competing PHP declarations through HelperCodeReferenceResolver.filterCandidates, but
 * returns the candidates unchanged when the project's LaravelIdeaSettings report disabled.
 */
package com.selvotec.plugin.extension.referenceResolvers

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.PhpMultipleDeclarationFilter
import com.jetbrains.php.lang.psi.elements.PhpNamedElement
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class LaravelIdeaHelperCodeReferenceResolver : PhpMultipleDeclarationFilter {
	override fun <K : PhpNamedElement> filter(element: PsiElement, candidates: Collection<K>): Collection<K> {
		val project: Project = element.getProject()
		// Settings are read on each call from the element's project, so toggling them applies to
		// the next filtering.
		if (LaravelIdeaSettings.getInstance(project).disabled()) {
			return candidates
		}

		return HelperCodeReferenceResolver.filterCandidates(candidates)
	}
}
