/*
 * Common view of a translation key with and without namespace.
 */
package com.selvotec.plugin.translation.models

interface TranslationKey {
    val namespace: String
    val key: String
    val fullKey: String
}
