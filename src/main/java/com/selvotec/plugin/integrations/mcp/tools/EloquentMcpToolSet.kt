/*
 * Exposes an MCP tool that takes a model class name and returns the model's columns with their
 * types, its relations with their target model classes, and the project paths of files tied to the
 * model, grouped by kind. A shared setting, which the editors list reads and writes, can run
 * project-wide helper code generation before the lookup. The lookup and response building run
 * inside runReadActionSyncWithResult, and every failure ends the call through mcpFail.
 */
package com.selvotec.plugin.integrations.mcp.tools

import com.intellij.mcpserver.annotations.McpDescription
import com.intellij.mcpserver.annotations.McpTool
import com.intellij.mcpserver.mcpFail
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.selvotec.plugin.common.threading.runReadActionSyncWithResult
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.relatedClasses.EloquentModelRelatedElementsFetch
import com.selvotec.plugin.helperCodeGeneration.HelperCodeGeneration
import com.selvotec.plugin.integrations.mcp.LaravelIdeaMcpSettings
import kotlinx.serialization.Serializable

private const val ELOQUENT_META_NAME = "selvotec_get_eloquent_model"
private const val ELOQUENT_META_DESCRIPTION = """
Returns all information about Eloquent model including fields, relations, and associated migration files, policy, observer, JSON resource, factory, Filament resource, etc.
"""

class EloquentMcpToolSet : LaravelIdeaTool {

    override val toolName = "selvotec_get_eloquent_model"
    override val description =
        "\nReturns all information about Eloquent model including fields, relations, and associated migration files, policy, observer, JSON resource, factory, Filament resource, etc.\n"

    @Serializable
    data class Field(
        val name: String,
        val type: String,
    )

    @Serializable
    data class Relation(
        val name: String,
        val type: String,
    )

    /**
     * relatedFiles defaults to an empty map, so a response can be built from fields and relations
     * alone.
     */
    @Serializable
    data class GetEloquentModelFieldsResponse(
        val fields: List<Field>,
        val relations: List<Relation>,
        val relatedFiles: Map<String, List<String>> = emptyMap(),
    )

    @McpTool(name = "selvotec_get_eloquent_model")
    @McpDescription(description = "\nReturns all information about Eloquent model including fields, relations, and associated migration files, policy, observer, JSON resource, factory, Filament resource, etc.\n")
    suspend fun getEloquentModelMeta(
        @McpDescription(description = """Model class FQN (e.g., "App\Models\User")""") modelFqn: String,
    ): GetEloquentModelFieldsResponse {
        val settings = getSettings()

        /**
         * Generation runs before the read block. mcpFail is passed as its callback, so any failure
         * reported through that callback ends the tool call with an error.
         */
        if (LaravelIdeaMcpSettings.instance.runHelperCodeBeforeEloquentMcpToolSet) {
            HelperCodeGeneration().runWithoutUI(settings, ::mcpFail)
        }

        return runReadActionSyncWithResult {
            // An unknown class name ends the call here with "Model not found", so the steps below
            // always have model info to work with.
            val eloquentInfo = modelFqn.eloquentInfo(
                settings.project,
            ) ?: mcpFail("Model not found")

            // Each column's possible types are joined with "|". For example, a column typed as
            // string or null is reported as "string|null".
            val fields = eloquentInfo.orderedFields().map { column ->
                Field(
                    column.name,
                    column.type.stringTypes.joinToString("|")
                )
            }

            // A relation whose target model class cannot be resolved is still listed, with the
            // type "unknown".
            val relations = eloquentInfo.orderedRelations().map { relation ->
                Relation(
                    relation.name,
                    relation.modelClassFqn()?.value ?: "unknown"
                )
            }

            // A model without a real class gets an empty map. Keys are the related-element kind
            // names. Elements with no navigable file, or whose file gets no project path, are
            // dropped. If two groups share a kind name, associate keeps the last one.
            val relatedFiles = eloquentInfo.realModelClass?.let { realModelClass ->
                EloquentModelRelatedElementsFetch.findForModel(settings, realModelClass)
                    .associate { relatedClasses ->
                        relatedClasses.type.type to relatedClasses.elements.mapNotNull { element ->
                            settings.getInProjectPath(element.getNavigatable(settings)?.containingFile)
                        }
                    }
            } ?: emptyMap()

            GetEloquentModelFieldsResponse(
                fields,
                relations,
                relatedFiles,
            )
        }
    }

    /**
     * Each read builds a new list. The toggle reads and writes the shared settings instance
     * directly, so a change applies to the next tool call.
     */
    override val editors: List<ContainerEditor>
        get() = listOf(
            BooleanContainerEditor(
                "Run Helper Code before fetching model information",
                { LaravelIdeaMcpSettings.instance.runHelperCodeBeforeEloquentMcpToolSet },
                { LaravelIdeaMcpSettings.instance.runHelperCodeBeforeEloquentMcpToolSet = it },
            )
        )
}
