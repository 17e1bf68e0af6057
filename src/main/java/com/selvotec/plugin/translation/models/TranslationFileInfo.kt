package com.selvotec.plugin.translation.models

/**
 * keyPrefix always ends with a dot when non-empty, so keys append directly.
 */
class TranslationFileInfo(
    val language: String,
    // if non-empty - "prefix." or "prefix.prefix.", otherwise empty
    val keyPrefix: String
)
