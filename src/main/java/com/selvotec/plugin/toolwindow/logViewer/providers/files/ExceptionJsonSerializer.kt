/*
 * Decodes a JSON object into a LogJsonSplitter.LogJsonException: a primitive "exception" field
 * becomes the exception text, and every other key is kept in the unknown map.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

class ExceptionJsonSerializer : KSerializer<LogJsonSplitter.LogJsonException> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ExceptionJsonSerializer") {
        element<String>("exception")
        element<Map<String, JsonElement>>("unknown")
    }
    override fun serialize(
        encoder: Encoder,
        value: LogJsonSplitter.LogJsonException,
    ) {
        error("Not implemented, one way only")
    }
    override fun deserialize(decoder: Decoder): LogJsonSplitter.LogJsonException {
        // Only a JsonDecoder exposes the raw element tree, so decoding from any other format fails
        // here.
        val jsonDecoder = decoder as? JsonDecoder
            ?: error("Expected JsonDecoder")
        val json = jsonDecoder.decodeJsonElement().jsonObject
        val exceptionElement = json["exception"]
        // Unknown starts as a copy of every key, so {"exception":"boom","a":1} gives exception
        // "boom" and unknown {"a":1}.
        val unknown = json.toMutableMap()
        // A missing field, or one holding an object or array, gives an empty exception and stays
        // in unknown.
        val exception = if (exceptionElement is JsonPrimitive) {
            unknown.remove("exception")
            exceptionElement.content
        } else {
            ""
        }
        return LogJsonSplitter.LogJsonException(exception = exception, unknown = unknown)
    }
}
