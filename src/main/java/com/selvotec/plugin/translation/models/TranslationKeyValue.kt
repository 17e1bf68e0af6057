package com.selvotec.plugin.translation.models

// A translation key with its value in the default language (empty when unknown)
data class TranslationKeyValue(val key: String, val value: String)
