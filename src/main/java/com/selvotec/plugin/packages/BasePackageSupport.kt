/*
 * Base for package support services, giving no-op or empty defaults for every optional hook. It
 * tracks two separate facts: the main switch set through `mainEnabledChange`, and whether the
 * package was detected, set through `found` and `notFound`. The package counts as enabled only
 * when both are true. `project` is `lateinit` and is set by `initProject` or `getPackageService`.
 * It must be set before `showSettingsDialog` runs, or accessing it throws.
 */
package com.selvotec.plugin.packages

import com.intellij.openapi.project.Project
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.newModel.postGenerations.NewModelPostGeneration
import com.selvotec.plugin.packages.models.PackageSupport
import com.lorlalin.plugin_pack.container.ContainerizedDialog
import com.lorlalin.plugin_pack.container.FormContainer

abstract class BasePackageSupport : PackageSupport {
	companion object {
		@JvmStatic
		protected inline fun <reified T : BasePackageSupport> Project.getPackageService(): T? {
			return getService(T::class.java)?.apply {
				project = this@getPackageService
			}
		}
	}

	protected lateinit var project: Project
	private var mainEnabled = false
	private var foundInComposer = false
	private var notFoundReason: String? = null
	/**
	 * This reads as the highest possible version until `found` stores a detected one; `notFound`
	 * leaves it unchanged.
	 */
	var version = Int.MAX_VALUE
		private set

	override fun enabled(): Boolean {
		// With the main switch on but no detected package, for example, this is false.
		return mainEnabled && foundInComposer
	}

	override fun mainEnabledChange(enabled: Boolean) {
		mainEnabled = enabled
	}

	override fun found(foundVersion: Int) {
		foundInComposer = true
		version = foundVersion
		// A later detection clears any reason recorded by an earlier `notFound`.
		notFoundReason = null
	}

	override fun notFound(reason: String) {
		foundInComposer = false
		notFoundReason = reason
	}

	override fun disabledReason(): String? {
		return null
	}

	override fun initProject(project: Project) {
		this.project = project
	}

	override fun addSettings(container: FormContainer) {
	}

	override fun afterProjectOpen() {
	}

	override val codeGenerations: List<CodeGenerationSettings>
		get() = emptyList()

	override fun getBladeComponentManager(settings: LaravelIdeaSettings): BladeComponentManager? {
		return null
	}

	override fun getNewModelPostGenerations(settings: LaravelIdeaSettings): List<NewModelPostGeneration> {
		return emptyList()
	}

	override fun updateDynamicConfig(settings: LaravelIdeaSettings, dynamicConfig: LaravelIdeaDynamicConfig) {
	}

	override fun toString(): String {
		return name
	}

	@Suppress("UnstableApiUsage")
	fun showSettingsDialog() {
		// The dimensions key includes `name`, so each package's dialog keeps its own size. The
		// form is built only when the dialog asks for it and is filled by the subclass's
		// `addSettings`.
		ContainerizedDialog(
			project = project,
			dialogTitle = "$name package settings",
			dimensionsKey = "packageSettings.$name",
			getContainer = {
				createFormContainer().also {
					addSettings(it)
				}
			}
		).showAndGet()
	}
}
