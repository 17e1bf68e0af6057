// Stand-in for the host (Qodana plug-in): only what the plug-in uses.
package org.jetbrains.qodana.staticAnalysis.workflow

import com.intellij.openapi.project.Project
import org.jetbrains.qodana.staticAnalysis.inspections.config.QodanaConfig

interface QodanaWorkflowExtension {
    suspend fun afterConfiguration(config: QodanaConfig, project: Project) {}
}
