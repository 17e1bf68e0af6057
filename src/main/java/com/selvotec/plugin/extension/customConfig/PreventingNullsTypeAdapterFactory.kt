/*
 * Wraps Gson's delegate adapter for Kotlin classes, detected by their kotlin.Metadata annotation,
 * so that reading JSON null where such an object is expected throws JsonParseException. Other
 * types get null from create, so Gson falls back to its usual adapter.
 */
package com.selvotec.plugin.extension.customConfig

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class PreventingNullsTypeAdapterFactory : TypeAdapterFactory {
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val delegate = gson.getDelegateAdapter(this, type);
        // Only Kotlin classes get the null check
        if (type.rawType.declaredAnnotations.none { it.annotationClass.qualifiedName == "kotlin.Metadata" }) return null;
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) = delegate.write(out, value)
            /**
             * Non-Kotlin types such as String still read null without error.
             */
            override fun read(input: JsonReader): T = delegate.read(input) ?: throw JsonParseException("Value cannot be null")
        }
    }
}
