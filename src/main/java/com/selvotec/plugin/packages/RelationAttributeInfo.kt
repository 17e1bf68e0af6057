package com.selvotec.plugin.packages

private data class RelationAttributeInfo(val isMany: Boolean, val nameParameterIndex: Int = 1)
