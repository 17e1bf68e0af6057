/*
 * Caches the project's route file data and refetches it once the cached copy is 15 seconds old or
 * older. updateMetadata fetches and stamps the time; the routeFiles getter reuses the cache while
 * it is fresh and otherwise calls updateMetadata.
 */
package com.selvotec.plugin.routing

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.metadata.MetadataUpdater
import com.selvotec.plugin.routing.project.ProjectRouteFiles
import kotlin.math.abs

private const val TIMESTAMP_VALIDITY_PERIOD_MS = 15000

class LaravelRouteFiles(private val settings: LaravelIdeaSettings) : MetadataUpdater<ProjectRouteFiles>(settings) {
    private var cachedRouteFiles: ProjectRouteFiles? = null
    private var lastUpdateTime = 0L

    override val processName = "Fetching Laravel route files"

    override fun updateMetadata(): ProjectRouteFiles {
        // The fetch, cache write and timestamp run under this instance's lock, so concurrent
        // refreshes run one after another.
        return synchronized(this) {
            val projectInfo = ProjectRouteFiles.getProjectInfo(settings)
            cachedRouteFiles = projectInfo
            lastUpdateTime = System.currentTimeMillis()
            projectInfo
        }
    }

    val routeFiles: ProjectRouteFiles get() {
        cachedRouteFiles?.let {
            // Data 14,999 ms old is returned; at 15,000 ms it is fetched again. abs keeps a
            // backward clock change from making the age negative.
            if (abs(System.currentTimeMillis() - lastUpdateTime) < TIMESTAMP_VALIDITY_PERIOD_MS) {
                return it
            }
        }
        return updateMetadata()
    }
}
