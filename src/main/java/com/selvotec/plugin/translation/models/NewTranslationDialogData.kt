/*
 * Bundles the target key, its build request and whether to insert.
 */
package com.selvotec.plugin.translation.models

class NewTranslationDialogData(
    val needToInsert: Boolean,
    val key: PhpTranslationKey,
    val request: NewTranslationKeyRequest
)
