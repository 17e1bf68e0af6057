/*
 * Route holds a route's name, URL, HTTP method text and target, and turns them into one string and
 * back. convertToString joins the four fields with " % " after escaping every '%' inside them, and
 * createFromString splits on that delimiter and unescapes each part. The HTTP method text may list
 * several methods separated by '|', which isBrowsable, oneHttpMethod and allMethods read.
 */
package com.selvotec.plugin.routing.models

import com.selvotec.plugin.routing.models.targets.RouteTargetFactory
import com.selvotec.plugin.twig.completions.references.wrapIfNotEmpty
import com.lorlalin.plugin_pack.strings.cutFromCenter
import com.lorlalin.plugin_pack.strings.getAllBefore

data class Route(
    val name: String,
    val url: Url,
    val httpMethod: String,
    val target: RouteTarget,
) {
    /**
     * The target is not checked, so a route whose name, method and URL are all empty counts as
     * empty whatever its target.
     */
    fun isNotEmpty(): Boolean = name.isNotEmpty() || httpMethod.isNotEmpty() || url.isNotEmpty()

    fun convertToString(): String {
        return "${name.encodeString()}$DELIMITER${url.value.encodeString()}" +
                "$DELIMITER${httpMethod.encodeString()}" +
                "$DELIMITER${target.convertToString().encodeString()}"
    }

    /**
     * && binds tighter than ||, so the last clause accepts any multi-method value except exactly
     * "PUT | PATCH"; for example "POST | DELETE" is browsable but "POST" alone is not.
     */
    val isBrowsable: Boolean
        get() = httpMethod == GET_METHOD ||
                httpMethod == GET_HEAD_METHOD ||
                httpMethod == OPTIONS_METHOD ||
                httpMethod.contains(" | ") && httpMethod != PUT_PATCH_METHOD

    val oneHttpMethod
        get() = httpMethod.getAllBefore('|').trim()

    /**
     * Splitting "GET | HEAD" gives ["GET", "HEAD"], a value without '|' gives one element, and an
     * empty value gives [""].
     */
    val allMethods: List<String>
        get() = httpMethod.split('|').map { it.trim() }

    fun codeVisionPresentation(): String {
        return httpMethod +
                " /" + url.value.cutFromCenter(100) +
                name.cutFromCenter(70).wrapIfNotEmpty(" [", "]")
    }

    companion object {
        const val GET_METHOD = "GET"
        const val POST_METHOD = "POST"
        const val PUT_METHOD = "PUT"
        const val PATCH_METHOD = "PATCH"
        const val DELETE_METHOD = "DELETE"
        const val OPTIONS_METHOD = "OPTIONS"
        const val GET_HEAD_METHOD = "GET | HEAD"
        const val PUT_PATCH_METHOD = "PUT | PATCH"

        fun create(name: String, url: String, httpMethod: String, target: RouteTarget): Route {
            return Route(name, Url.create(url), httpMethod, target)
        }

        private const val DELIMITER = " % "

        /**
         * Fields are unescaped only after splitting, since an escaped '%' can no longer form the
         * delimiter; any other part count gives null.
         */
        fun createFromString(s: String): Route? {
            val route = s.split(DELIMITER)
            if (route.size != 4)
                return null

            return Route(
                route[0].decodeString(), Url.create(route[1].decodeString()), route[2].decodeString(),
                RouteTargetFactory.createTargetFromString(route[3].decodeString())
            )
        }

        /**
         * The result equals the start of convertToString output for every route with this name.
         */
        fun getRouteNameIndexPrefix(name: String): String {
            return "${name.encodeString()}$DELIMITER"
        }

        // Escapes '%' so that field values are kept apart from the delimiter
        private fun String.encodeString() = this.replace("%", "\\%")

        /**
         * Must run on each part after splitting, never on the whole serialized string.
         */
        private fun String.decodeString() = this.replace("\\%", "%")
    }
}
