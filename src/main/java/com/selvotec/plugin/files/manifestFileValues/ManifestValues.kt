/*
 * Gathers the keys of JSON files with a given name that lie under the project's configured public
 * directory. getAllKeys finds them through FilenameIndex, keeps JsonFile results inside that
 * directory, and walks each with JsonPropertiesVisitor, storing key, folder and name element per
 * accepted property.
 */
package com.selvotec.plugin.files.manifestFileValues

import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.templateLanguages.OuterLanguageElement
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.clearFileName

class ManifestValues(val fileName: String) {
	private class JsonPropertiesVisitor(private val process: (String, PsiElement) -> Unit): PsiRecursiveElementWalkingVisitor() {
		override fun visitElement(element: PsiElement) {
			when {
				// A matched property's value is not descended into, so properties nested under it
				// are never reported.
				element is JsonProperty && element.nameElement is JsonStringLiteral -> process((element.nameElement as JsonStringLiteral).value, element.nameElement)
				else -> super.visitElement(element)
			}
		}

		// Whitespace, comments and outer language elements are skipped
		override fun visitWhiteSpace(space: PsiWhiteSpace) {}
		override fun visitComment(comment: PsiComment) {}
		override fun visitOuterLanguageElement(element: OuterLanguageElement) {}
	}

	data class ManifestKey(
		val key: String,
		val path: String,
		val element: PsiElement
	)

	fun getAllKeys(project: Project): List<ManifestKey> {
		val result = ArrayList<ManifestKey>()

		val settings = LaravelIdeaSettings.getInstance(project)
		val psiManager = PsiManager.getInstance(project)
		val publicFolder = settings.state.publicDirectory

		FilenameIndex.getVirtualFilesByName(fileName, GlobalSearchScope.allScope(project)).mapNotNull { psiManager.findFile(it) }.filterIsInstance<JsonFile>().forEach { file ->
			val path = settings.getInProjectPath(file) ?: return@forEach
			// The trailing slash rejects folders that only share the prefix, e.g. public2 when the
			// setting is public.
			if (!path.startsWith("$publicFolder/")) return@forEach

			// For public/build/manifest.json with setting public and fileName manifest.json:
			// removePrefix gives /build/manifest.json, removeSuffix gives /build/, then
			// clearFileName is applied.
			val path2 = clearFileName(path.removePrefix(publicFolder).removeSuffix(fileName))

			file.acceptChildren(JsonPropertiesVisitor { key, element ->
				if (key.isNotEmpty() && !key.endsWith(".map"))
					result.add(ManifestKey(clearFileName(key), path2, element))
			})
		}

		return result
	}
}
