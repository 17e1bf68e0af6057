package com.selvotec.plugin.integrations.mcp.tools

private const val GET_BLADE_COMPONENT_NAME = "selvotec_get_blade_component"
private const val GET_BLADE_COMPONENT_DESCRIPTION = """
Returns all information for Blade or Livewire component by it's name, tag name, blade file path, or component PHP class FQN:
 - component tag name
 - component sources: PHP class, view files
"""
