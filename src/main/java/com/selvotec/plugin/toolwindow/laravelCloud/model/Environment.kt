/*
 * Holds one environment's settings, current status and latest deployment details as an immutable
 * value, with a helper that gives a timestamp for sorting.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.model

import java.time.Instant

data class Environment(
    val id: String,
    val name: String,
    val slug: String,
    val status: EnvironmentStatus,
    val vanityDomain: String,
    val phpMajorVersion: String,
    val buildCommand: String,
    val nodeVersion: String,
    val deployCommand: String,
    val usesOctane: Boolean,
    val usesHibernation: Boolean,
    val usesPushToDeploy: Boolean,
    val usesDeployHook: Boolean,
    val environmentVariables: List<Pair<String, String>>,
    val createdAt: String,
    val deploymentId: String?,
    val deploymentStatus: DeploymentStatus,
    val branchName: String,
    val ownerName: String?,
    val lastDeployedAt: Instant?,
    val lastDeploymentFailureReason: String?,
    val deploymentLogs: List<String>
) {
    fun getLastDeploymentDateForSorting(): Instant {
        // Environments with no deployment get the current time, so in date order they rank as
        // newer than any past deployment; the value differs on each call.
        return lastDeployedAt ?: Instant.now()
    }
}
