package com.selvotec.plugin.integrations.mcp.tools

private const val ELOQUENT_META_NAME = "selvotec_get_eloquent_model"
private const val ELOQUENT_META_DESCRIPTION = """
Returns all information about Eloquent model including fields, relations, and associated migration files, policy, observer, JSON resource, factory, Filament resource, etc.
"""
