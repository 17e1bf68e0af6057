/*
 * Produces sample JSON from validation rules and nests it along a path of segments. insertPath
 * walks the segments recursively and treats a "*" right after a key as an array holding one
 * element. At the last segment it takes the highest-priority rule from prioritySort and turns it
 * into a value with ruleToJson. The caller's map is changed in place and existing children are
 * reused, so repeated calls for paths with a shared prefix merge into one tree.
 */
package com.selvotec.plugin.validation.rulesConvertion

import com.selvotec.plugin.validation.ValidationRuleDefinition
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import java.time.LocalDate
import java.util.UUID

class JsonGenerationHelper {

    /**
     * Returns null for non-literal rules. Otherwise returns a fixed sample value for each known
     * rule name; unknown names fall back to the rule's own text as a string.
     */
    fun ruleToJson(rule: ValidationRuleDefinition): JsonElement?{
        if (!rule.isLiteral) return null
        // Only the part before the first ":" is matched, lowercased, so "Between:1,10" becomes
        // "between", hits the else branch and yields the string "Between:1,10".
        val ruleName = rule.text.lowercase().split(":").first()
        // Read once, so every date-like rule in a call gets the same ISO date string.
        val currentDate = LocalDate.now()

        return when(ruleName){
            "string" -> JsonPrimitive("text")
            "numeric" -> JsonPrimitive(1.0)
            "boolean" -> JsonPrimitive(true)
            "email" -> JsonPrimitive("test@example.com")
            "date" -> JsonPrimitive(currentDate.toString())
            "after" -> JsonPrimitive(currentDate.toString())
            "url" -> JsonPrimitive("https://example.com")
            "active_url" -> JsonPrimitive("https://example.com")
            "date_equals" -> JsonPrimitive(currentDate.toString())
            "before" -> JsonPrimitive(currentDate.toString())
            "before_or_equals" -> JsonPrimitive(currentDate.toString())
            "after_or_equals" -> JsonPrimitive(currentDate.toString())
            "list" -> JsonArray(listOf())
            "declined" -> JsonPrimitive(true)
            "decimal" -> JsonPrimitive(1.0)
            "ipv4" -> JsonPrimitive("127.0.0.1")
            "ipv6" -> JsonPrimitive("::1")
            "uppercase" -> JsonPrimitive("TEXT")
            "accepted" -> JsonPrimitive(true)
            "uuid" -> JsonPrimitive(UUID.randomUUID().toString())
            "integer" -> JsonPrimitive(1)
            "ip_address" -> JsonPrimitive("127.0.0.1")
            "array" -> JsonArray(listOf())
            "accepted_if" -> JsonPrimitive(true)
            "declined_if" -> JsonPrimitive(true)
            else -> JsonPrimitive(rule.text)
        }
    }

    /**
     * Expects a non-empty parts list, because first() throws on an empty list; e.g.
     * ["items","*","name"] with a string rule sets node["items"] to [{"name":"text"}].
     */
    fun insertPath(
        node: MutableMap<String, JsonElement>,
        parts: List<String>,
        rules: List<ValidationRuleDefinition>,
    ) {
        val key = parts.first()
        val isArray = parts.size > 1 && parts[1] == "*"

        if (parts.size == 1) {
            // An empty rules list, or a top rule that is not literal, returns without writing the
            // key.
            val leaf = prioritySort(rules).firstOrNull() ?: return
            val jsonVal = ruleToJson(leaf) ?: return
            node[key] = jsonVal
            return
        }

        // last key is an array of values
        if (isArray && parts.size == 2){
            // For ["tags","*"] with an integer rule, node["tags"] becomes [1].
            val leaf = prioritySort(rules).firstOrNull() ?: return
            val jsonVal = ruleToJson(leaf) ?: return
            node[key] = JsonArray(listOf(jsonVal))
            return
        }

        // Descend into map or array start
        val existing = node[key]

        // Copies what is already stored so sibling paths keep earlier keys; from an array only its
        // first element is kept, and only if it is an object.
        val childMap: MutableMap<String, JsonElement> = when (existing) {
            is JsonObject -> existing.toMutableMap()
            is JsonArray -> {
                // convert array[0] if object, else empty
                val first = existing.firstOrNull()
                if (first is JsonObject) first.toMutableMap() else mutableMapOf()
            }
            else -> mutableMapOf()
        }

        // Skips the "*" as well when the key is an array, so ["a","*","b"] continues with ["b"].
        val nextParts = if(isArray) parts.drop(2 ) else parts.drop(1)
        if(nextParts.isEmpty()) return

        // Fills childMap first; it is frozen into a JsonObject only after the recursion returns.
        insertPath(childMap, nextParts, rules)

        val builtMap = buildJsonObject {
            for ((k, v) in childMap) {
                put(k, v)
            }
        }
        // The stored array is replaced by one holding only the rebuilt object, so array values
        // always contain exactly one element.
        if (isArray) {
            node[key] = JsonArray(listOf(builtMap))
        } else {
            node[key] = builtMap
        }
    }

    private fun prioritySort(rules: List<ValidationRuleDefinition>): List<ValidationRuleDefinition> {
        return rules.sortedWith(
            compareByDescending { priority(it) }
        )
    }

    /**
     * Matches the exact text without lowercasing or stripping ":" parameters, so
     * "digits_between:1,5" gets 0. Type rules score 20, presence rules score 10, and anything else
     * scores 0.
     */
    private fun priority(rule: ValidationRuleDefinition): Int {
        if(!rule.isLiteral) return 0
        return when (rule.text) {
            "confirmed",
            "digits",
            "digits_between",
            "between",
            "json",
            "alpha",
            "alpha_dash",
            "alpha_num",
            "ascii",
            "ipv4",
            "ipv6",
            "ip_address",
            "numeric",
            "decimal",
            "integer",
            "boolean",
            "accepted",
            "declined",
            "accepted_if",
            "declined_if",
            "url",
            "active_url",
            "date",
            "string",
            "email",
            "uppercase",
            "uuid"
            -> 20
            "nullable", "not_null", "required", "exists"
            -> 10
            else -> 0
        }
    }
}
