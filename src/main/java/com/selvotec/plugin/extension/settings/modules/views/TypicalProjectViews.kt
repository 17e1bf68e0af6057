/*
 * A ProjectViews variant that adds no roots of its own, so lookups rely on configured, default and
 * package view folders.
 */
package com.selvotec.plugin.extension.settings.modules.views

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewRoot

class TypicalProjectViews(settings: LaravelIdeaSettings) : ProjectViews(settings) {

	override fun getViewRoots(): List<ProjectViewRoot> {
		return emptyList()
	}

}
