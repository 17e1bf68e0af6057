/*
 * Immutable record of one deployment: its id and status, with optional branch, author, failure
 * reason and finish time.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.api

import com.selvotec.plugin.toolwindow.laravelCloud.model.DeploymentStatus

internal data class DeploymentInfo(
    val id: String,
    val branchName: String?,
    val commitAuthor: String?,
    val failureReason: String?,
    val finishedAt: String?,
    val status: DeploymentStatus,
)
