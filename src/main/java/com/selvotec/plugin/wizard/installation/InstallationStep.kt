/*
 * Contract for one stage of project setup: given context, settings and log, it returns a result.
 */
package com.selvotec.plugin.wizard.installation

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

interface InstallationStep {

    fun install(context: InstallationContext, settings: LaravelProjectGeneratorSettings, log: InstallationLog): InstallationStepResult
}
