/*
 * Holds placeholder codes, literal parts and parameters of an unresolved request.
 */
package com.selvotec.plugin.translation.models

internal data class RawRequest(
    val placeCodes: List<String>,
    val parts: List<String>,
    val parameters: List<RequestParameter>
)
