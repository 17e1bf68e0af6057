/*
 * Holds a translation key with an optional namespace, written and parsed as "namespace::key".
 */
package com.selvotec.plugin.translation.models

class JsonTranslationKey(override val namespace: String, override val key: String) : TranslationKey {
    override val fullKey: String
        get() = (if (namespace.isNotEmpty()) "$namespace::" else "") + key

    companion object {
        private const val charPattern = "\\w\\- "
        /**
         * The namespace stops at the first "::", so "auth::a::b" parses as "auth" and "a::b".
         */
        private val keyPattern = Regex("^([$charPattern]+::)?(.*)$")
        fun create(fullKey: String): JsonTranslationKey {
            val result = keyPattern.matchEntire(fullKey)
            if (result == null) return JsonTranslationKey("", fullKey)
            return JsonTranslationKey(result.groupValues[1].removeSuffix("::"), result.groupValues[2])
        }
    }
}
