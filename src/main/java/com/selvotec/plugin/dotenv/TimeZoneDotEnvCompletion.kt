/*
 * Supplies ready-made time zone lookups from TimezonesCompletion by overriding the lookup method
 * directly instead of returning plain strings.
 */
package com.selvotec.plugin.dotenv

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.project.Project
import com.selvotec.plugin.misc.TimezonesCompletion

internal class TimeZoneDotEnvCompletion: DotEnvCompletion() {
    override fun getCompletionLookups(project: Project): List<LookupElement> {
        return TimezonesCompletion.completions
    }
}
