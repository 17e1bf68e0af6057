/*
 * Holds a relation's to-many flag and its name argument index, which defaults to 1.
 */
package com.selvotec.plugin.packages

internal data class RelationAttributeInfo(val isMany: Boolean, val nameParameterIndex: Int = 1)
