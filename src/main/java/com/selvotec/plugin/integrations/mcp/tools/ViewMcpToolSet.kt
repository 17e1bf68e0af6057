package com.selvotec.plugin.integrations.mcp.tools

private const val GET_VIEW_META_NAME = "selvotec_get_view_meta"

private const val GET_VIEW_META_DESCRIPTION = """
Returns all information for the view by it's name or file path. View file location, parameter with types, view call places.
"""
