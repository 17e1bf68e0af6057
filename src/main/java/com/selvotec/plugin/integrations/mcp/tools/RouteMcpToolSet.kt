package com.selvotec.plugin.integrations.mcp.tools

private const val GET_URL_SOURCE_NAME = "selvotec_get_routes"

private const val GET_URL_SOURCE_DESCRIPTION = """
Returns all information for the routes by URL or target pattern: declaration, sources, controller files.
"""
