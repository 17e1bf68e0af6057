/*
 * Adds a gutter icon to a view file when some code refers to it. A reference is either a usage of
 * its view name or a Blade component tag mapped to the file. The check for whether the icon
 * appears runs eagerly. Collecting the actual targets is deferred to a lazy value, so searches
 * happen only when the icon is used.
 */
package com.selvotec.plugin.views

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder
import com.intellij.codeInsight.navigation.impl.PsiTargetPresentationRenderer
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.containers.nullize
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.blade.BladeViewTagSearcher
import com.selvotec.plugin.common.getValuePresentation
import com.selvotec.plugin.common.helpers.getLineNumber
import com.selvotec.plugin.common.virtualFiles.getFileLocationString
import com.selvotec.plugin.extension.lineMarkers.LaravelLineMarkersSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.views.usages.ViewUsages
import icons.LaravelIcons
import javax.swing.Icon

object ViewLineMarkers {

	fun showLineMarkers(psiFile: PsiFile, result: MutableCollection<in RelatedItemLineMarkerInfo<*>>) {
		val project = psiFile.project
		val settings = LaravelIdeaSettings.getInstance(project)
		if (settings.disabled()) return
		if (!LaravelLineMarkersSettings.getInstance().views) return
		// Files outside the project get no marker.
		val filePath = settings.getInProjectPath(psiFile) ?: return
		// Path-style names become dotted, so "admin/users" is matched as "admin.users".
		val viewName = settings.moduleSystem.projectViews.getViewName(filePath)?.replace('/', '.')
		// && binds tighter than ||, so component tags are still checked when viewName is null or
		// has no usages.
		val showGutter = viewName != null && ViewUsages.hasUsages(settings.project, viewName) ||
				!settings.bladeComponentManager?.getTagNamesForViewFile(filePath, viewName).isNullOrEmpty()
		if (!showGutter) return
		NavigationGutterIconBuilder.create(LaravelIcons.blade)
				.setTargets(NotNullLazyValue.createValue<Collection<PsiElement>> {
					val list = mutableListOf<PsiElement>()
					if (viewName != null) {
						list.addAll(ViewUsages.getUsageElements(settings.project, viewName))
					}
					// nullize turns an empty tag list into null, skipping the loop.
					settings.bladeComponentManager?.getTagNamesForViewFile(filePath, viewName)?.nullize()?.forEach { tagName ->
						BladeViewTagSearcher().findTagUsages(tagName, GlobalSearchScope.projectScope(settings.project), settings.project) {
							list.add(it)
							// Returning true keeps the search going so every tag usage is
							// collected.
							true
						}
					}
					list
				})
				.setTooltipText("Find usages")
				.setTargetRenderer {
					object : PsiTargetPresentationRenderer<PsiElement>() {
						override fun getContainerText(element: PsiElement): String? {
							val containingFile = element.containingFile?.originalFile?.virtualFile
							return if (containingFile != null) {
								var path = containingFile.getFileLocationString(settings.project)
								// Line numbers are zero-based, so 41 is shown as ":42"; with no
								// line number only the path remains.
								path += element.getLineNumber(settings.project)?.let { ":" + (it + 1) } ?: ""
								path
							} else {
								super.getContainerText(element)
							}
						}

						override fun getElementText(element: PsiElement): String {
							return if (element is StringLiteralExpression) {
								// For a string literal inside a call, the call's text is shown
								// instead. Its whitespace is collapsed to single spaces and the
								// result goes through getValuePresentation(50).
								val text = (element.parent?.parent as? FunctionReference)?.text
								if (text != null) {
									text.replace(Regex("\\s+"), " ").getValuePresentation(50)
								} else {
									super.getElementText(element)
								}
							} else {
								super.getElementText(element)
							}
						}

						override fun getIcon(element: PsiElement): Icon {
							return LaravelIcons.laravel
						}
					}
				}
				.createLineMarkerInfo(psiFile).let { result.add(it) }
	}
}
