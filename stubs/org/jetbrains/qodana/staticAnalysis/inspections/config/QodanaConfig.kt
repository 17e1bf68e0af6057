// Stand-in for the host (Qodana plug-in): only what the plug-in uses.
package org.jetbrains.qodana.staticAnalysis.inspections.config

/** The configuration of a Qodana run. */
class QodanaConfig
