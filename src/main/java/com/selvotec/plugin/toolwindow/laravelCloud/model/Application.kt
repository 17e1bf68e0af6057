/*
 * Immutable record of an application's identity, region, chat channel, avatar, creation time and
 * linked repository.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.model

data class Application(
    val id: String,
    val name: String,
    val slug: String,
    val region: String,
    val slackChannel: String,
    val avatarUrl: String,
    val createdAt: String,
    val repositoryFullName: String,
    val repositoryDefaultBranch: String,
)
