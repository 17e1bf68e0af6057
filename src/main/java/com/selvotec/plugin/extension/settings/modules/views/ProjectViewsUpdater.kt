/*
 * A metadata update step that recomputes the project's view roots and mail views directory,
 * refreshing the cache that ProjectViews lookups read.
 */
package com.selvotec.plugin.extension.settings.modules.views

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.metadata.MetadataUpdater

class ProjectViewsUpdater(private val settings: LaravelIdeaSettings): MetadataUpdater<Unit>(settings) {

	override val processName: String get() {
		return "Updating Laravel views"
	}

	override fun updateMetadata() {
		settings.moduleSystem.projectViews.calculateProjectViewsInfo()
	}

}
