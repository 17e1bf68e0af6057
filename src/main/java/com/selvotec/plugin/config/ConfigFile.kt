package com.selvotec.plugin.config

// A config file: its key prefix (dotted for sub-directories) and its project path
data class ConfigFile(val name: String, val path: String)
