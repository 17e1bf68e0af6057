/*
 * Resolves Laravel view names to project files and files back to view names. It builds one
 * ProjectViewInfo from several sources: the subclass's view roots, configured roots, an optional
 * default root and package view folders. calculateProjectViewsInfo caches this info together with
 * the mail views directory, and the first read of either computes both. Lookups turn a name such
 * as "ns::a.b" into directory paths for each matching root. The view info then expands these into
 * file paths, which settings resolves to files.
 */
package com.selvotec.plugin.extension.settings.modules.views

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewInfo
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewRoot
import com.selvotec.plugin.views.usages.ViewUsages

abstract class ProjectViews(protected val settings: LaravelIdeaSettings) {

	private val packageViews = PackageViews(settings)

	/**
	 * Set only by calculateProjectViewsInfo; null means nothing has been computed yet.
	 */
	private var cachedProjectViewsInfo: ProjectViewInfo? = null

	/**
	 * Recomputed with the view info, but it keeps its previous value when the mail class or its
	 * file can't be found.
	 */
	private var cachedMailViewsBaseDir: String? = null

	/**
	 * Uses the same sources as calculateProjectViewsInfo without the package view folders, and is
	 * rebuilt on every read instead of cached.
	 */
	val onlyProjectViewsInfo: ProjectViewInfo get() {
		return if(settings.isLaravelPackage) {
			(settings.dynamicConfig.view.projectViewInfo?.plus(baseProjectViewsInfo) ?: baseProjectViewsInfo) + defaultViews
		} else {
			defaultViews + (settings.dynamicConfig.view.projectViewInfo?.plus(baseProjectViewsInfo) ?: baseProjectViewsInfo)
		}
	}

	val projectViewsInfo: ProjectViewInfo get() {
		return cachedProjectViewsInfo ?: calculateProjectViewsInfo()
	}

	val mailViewsBaseDir: String? get() {
		// The mail directory is only ever set inside calculateProjectViewsInfo, so reading it
		// first forces that calculation.
		if(cachedProjectViewsInfo == null) {
			calculateProjectViewsInfo()
		}

		return cachedMailViewsBaseDir
	}

	fun calculateProjectViewsInfo(): ProjectViewInfo {
		// Root order sets lookup priority, because getViewFile takes the first file that exists.
		// In a package its own roots come before the default root; in an app the default root
		// comes first.
		val newCachedProjectViewsInfo = if(settings.isLaravelPackage) {
			(settings.dynamicConfig.view.projectViewInfo?.plus(baseProjectViewsInfo) ?: baseProjectViewsInfo) + packageViews.getPackageViewFolders() + defaultViews
		} else {
			defaultViews + (settings.dynamicConfig.view.projectViewInfo?.plus(baseProjectViewsInfo) ?: baseProjectViewsInfo) + packageViews.getPackageViewFolders()
		}

		cachedProjectViewsInfo = newCachedProjectViewsInfo
		cachedMailViewsBaseDir = calculateMailViewsBaseDir()

		return newCachedProjectViewsInfo
	}

	// Mail markdown views are located next to the framework's Mail Markdown class
	private fun calculateMailViewsBaseDir(): String? {
		val mailMarkdown = settings.phpIndex.getClassByFQNFiltered(FrameworkClasses.mailMarkdown)
			?: return cachedMailViewsBaseDir

		val mailDir = mailMarkdown.containingFile?.virtualFile?.parent
			?: return cachedMailViewsBaseDir

		// For example, a mail directory "x/Mail" yields "x/Mail/resources/views". The result is
		// null when the directory is outside the project.
		return settings.getInProjectPath(mailDir)?.let {
			it + "/resources/views"
		}
	}

	protected abstract fun getViewRoots(): List<ProjectViewRoot>

	private val baseProjectViewsInfo: ProjectViewInfo get() {
		// Built fresh on each read from the subclass roots plus the configured suffixes and
		// delimiter.
		return ProjectViewInfo(getViewRoots(), settings.views.suffixesSet, settings.views.viewDelimiter)
	}

	val allViews get() = projectViewsInfo.getAllViews(settings)

	open fun getViewFile(viewName: String): VirtualFile? = getPossibleViewFileNames(viewName).firstNotNullOfOrNull {
		settings.getProjectFile(it)
	}

	fun getViewFiles(viewName: String): List<VirtualFile> {
		return getPossibleViewFileNames(viewName).mapNotNull { settings.getProjectFile(it) }
	}

	fun getPossibleViewPaths(viewName: String): List<String> {
		var namespace = ""
		// Only the first two parts of a "::" split are used, so "mail::html.button" gives
		// namespace "mail" and path "html/button".
		val viewPath = if(viewName.contains("::")) {
			val viewPathParts = viewName.split("::")
			namespace = viewPathParts[0]
			viewPathParts[1].replace('.', '/')
		} else {
			viewName.replace('.', '/')
		}

		// With a namespace and default views enabled, a vendor override such as defaultViewsPath +
		// "/vendor/mail/html/button" is tried first.
		val defaultPath = listOfNotNull(
			if(namespace != "" && settings.views.useDefaultViews) settings.views.defaultViewsPath + "/vendor/" + namespace + "/" + viewPath else null
		)

		// Only roots whose namespace equals the parsed one apply, so names without a namespace
		// match roots with an empty namespace. distinct drops repeats when roots share a path.
		return (defaultPath + projectViewsInfo.viewRoots.filter {
			it.namespace == namespace
		}.map {
			"${it.path}/$viewPath"
		}).distinct()
	}

	fun getViewName(virtualFile: VirtualFile): String? {
		val viewPath = settings.getInProjectPath(virtualFile) ?: return null

		return getViewName(viewPath)
	}

	fun getViewName(path: String): String? {
		return projectViewsInfo.getViewName(path)
	}

	fun getAllViewsUsedInFile(psiFile: PsiFile): List<PsiFile> {
		// Usages that resolve to no file or no PSI file are dropped without error.
		return ViewUsages.getAllViewUsagesInFile(psiFile).mapNotNull {
			getViewFile(it)
		}.mapNotNull {
			PsiManager.getInstance(psiFile.project).findFile(it)
		}
	}

	private fun getPossibleViewFileNames(viewName: String): List<String> {
		val info = projectViewsInfo
		return getPossibleViewPaths(viewName).flatMap { info.getPossibleViewFilePaths(it) }
	}

	private val defaultViews: ProjectViewInfo get() {
		// When default views are disabled they contribute no root.
		if(!settings.views.useDefaultViews) {
			return ProjectViewInfo.EMPTY
		}

		return ProjectViewInfo(
			listOf(
				ProjectViewRoot(
					settings.views.defaultViewsNamespace, settings.views.defaultViewsPath
				)
			)
		)
	}

}
