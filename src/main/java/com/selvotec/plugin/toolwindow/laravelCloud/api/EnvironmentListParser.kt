/*
 * Parses an environment list response. It reads the top-level "data" array and maps each element
 * to an Environment, taking the id from the element and the other fields from its "attributes"
 * object. Deployment status, last deploy time, branch, owner, failure reason and logs are not read
 * from the JSON and get fixed defaults. Missing keys don't throw, because path returns a missing
 * node whose asText is "" and asBoolean is false.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.api

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.selvotec.plugin.toolwindow.laravelCloud.model.DeploymentStatus
import com.selvotec.plugin.toolwindow.laravelCloud.model.Environment
import com.selvotec.plugin.toolwindow.laravelCloud.model.EnvironmentStatus

class EnvironmentListParser {

    private val mapper = ObjectMapper()

    fun parse(json: String): List<Environment> {
        val root = mapper.readTree(json)
        // If "data" is absent, the missing node has no elements, so parse returns an empty list.
        // Malformed JSON makes readTree throw.
        val dataArray = root.path("data")
        return dataArray.map { parseEnvironment(it) }
    }

    private fun parseEnvironment(node: JsonNode): Environment {
        val id = node.path("id").asText()
        val attrs = node.path("attributes")
        return Environment(
            id = id,
            name = attrs.path("name").asText(),
            slug = attrs.path("slug").asText(),
            status = EnvironmentStatus.fromApiValue(attrs.path("status").asText()),
            vanityDomain = attrs.path("vanity_domain").asText().let { if (it.contains("://")) it else "https://$it" },
            phpMajorVersion = attrs.path("php_major_version").asText(),
            buildCommand = attrs.path("build_command").asText(),
            nodeVersion = attrs.path("node_version").asText(),
            deployCommand = attrs.path("deploy_command").asText(),
            usesOctane = attrs.path("uses_octane").asBoolean(),
            usesHibernation = attrs.path("uses_hibernation").asBoolean(),
            usesPushToDeploy = attrs.path("uses_push_to_deploy").asBoolean(),
            usesDeployHook = attrs.path("uses_deploy_hook").asBoolean(),
            environmentVariables = parseEnvironmentVariables(attrs),
            createdAt = attrs.path("created_at").asText(),
            lastDeployedAt = null,
            deploymentStatus = DeploymentStatus.UNKNOWN,
            branchName = "",
            deploymentId = null,
            ownerName = null,
            lastDeploymentFailureReason = null,
            deploymentLogs = emptyList(),
        )
    }

    private fun parseEnvironmentVariables(attrs: JsonNode): List<Pair<String, String>> {
        // Keeps the array order. An absent array gives an empty list, and a missing key or value
        // becomes "".
        return attrs.path("environment_variables").map {
            val key = it.path("key").asText()
            val value = it.path("value").asText()
            key to value
        }
    }
}
