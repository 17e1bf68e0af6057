/*
 * Turns deployment status strings from the API into enum constants, each with a display label and
 * label colors. fromApiValue maps unmatched strings to UNKNOWN, which the UI colors like a
 * cancelled status. isFinished tells callers whether a status will still change.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.model

import com.selvotec.plugin.toolwindow.laravelCloud.ui.Colors
import com.selvotec.plugin.toolwindow.laravelCloud.ui.LabelColors

/**
 * apiValue is the string that fromApiValue matches against. displayName is the text shown to the
 * user.
 */
enum class DeploymentStatus(val apiValue: String, val displayName: String) {
    PENDING("pending", "Pending"),
    BUILD_PENDING("build.pending", "Build Pending"),
    BUILD_CREATED("build.created", "Build Created"),
    BUILD_QUEUED("build.queued", "Build Queued"),
    BUILD_RUNNING("build.running", "Build Running"),
    BUILD_SUCCEEDED("build.succeeded", "Build Succeeded"),
    BUILD_FAILED("build.failed", "Build Failed"),
    CANCELLED("cancelled", "Cancelled"),
    FAILED("failed", "Failed"),
    DEPLOYMENT_PENDING("deployment.pending", "Deploy Pending"),
    DEPLOYMENT_CREATED("deployment.created", "Deploy Created"),
    DEPLOYMENT_QUEUED("deployment.queued", "Deploy Queued"),
    DEPLOYMENT_RUNNING("deployment.running", "Deploying"),
    DEPLOYMENT_SUCCEEDED("deployment.succeeded", "Deployed"),
    DEPLOYMENT_FAILED("deployment.failed", "Deploy Failed"),
    UNKNOWN("unknown", "Unknown");

    /**
     * This is computed on each access. Build and deploy phases share the pending, running, success
     * and failed colors, so BUILD_RUNNING and DEPLOYMENT_RUNNING look alike.
     */
    val labelColors: LabelColors
        get() = when (this) {
            PENDING, BUILD_PENDING, BUILD_CREATED, BUILD_QUEUED -> Colors.STATUS_DEPLOYMENT_PENDING
            BUILD_RUNNING -> Colors.STATUS_DEPLOYMENT_RUNNING
            BUILD_SUCCEEDED -> Colors.STATUS_DEPLOYMENT_SUCCESS
            BUILD_FAILED -> Colors.STATUS_DEPLOYMENT_FAILED
            CANCELLED -> Colors.STATUS_DEPLOYMENT_CANCELLED
            FAILED -> Colors.STATUS_DEPLOYMENT_FAILED
            DEPLOYMENT_PENDING, DEPLOYMENT_CREATED, DEPLOYMENT_QUEUED -> Colors.STATUS_DEPLOYMENT_PENDING
            DEPLOYMENT_RUNNING -> Colors.STATUS_DEPLOYMENT_RUNNING
            DEPLOYMENT_SUCCEEDED -> Colors.STATUS_DEPLOYMENT_SUCCESS
            DEPLOYMENT_FAILED -> Colors.STATUS_DEPLOYMENT_FAILED
            // UNKNOWN reuses the cancelled colors.
            UNKNOWN -> Colors.STATUS_DEPLOYMENT_CANCELLED
        }

    /**
     * BUILD_SUCCEEDED counts as unfinished, while UNKNOWN counts as finished.
     */
    fun isFinished(): Boolean =
        this == CANCELLED || this == FAILED || this == BUILD_FAILED || this == DEPLOYMENT_SUCCEEDED || this == DEPLOYMENT_FAILED || this == UNKNOWN

    companion object {
        /**
         * The match is exact and case-sensitive. "deployment.running" gives DEPLOYMENT_RUNNING,
         * while "Deployment.Running" gives UNKNOWN.
         */
        fun fromApiValue(value: String): DeploymentStatus = entries.find { it.apiValue == value } ?: UNKNOWN
    }
}
