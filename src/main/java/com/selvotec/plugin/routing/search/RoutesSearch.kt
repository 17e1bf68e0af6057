/*
 * Matches free-form user input against a fixed route list as a URL, optionally preceded by an HTTP
 * method; findRoutesByString also matches it as a fuzzy route name. Input first goes through
 * getProcessedUrl, which yields an optional method and one or two lowercased candidate paths.
 * ProcessedUrl tries these candidates in order against each route url with String.matches.
 * String.matches checks for an exact match, then a placeholder regex, and then, unless strict, a
 * substring test.
 */
package com.selvotec.plugin.routing.search

import com.selvotec.plugin.routing.models.Route
import com.lorlalin.plugin_pack.strings.StringFuzzySearch
import com.lorlalin.plugin_pack.strings.addPrefix
import java.net.URI

/**
 * Search in laravel routes
 */
class RoutesSearch(private val allRoutes: List<Route>) {
    fun findRoutesForUrl(url: String): List<Route> {
        return getProcessedUrl(url).matchingRoutes(allRoutes, false)
    }

    fun findRoutesByString(s: String): List<Route> {
        return (getProcessedUrl(s).matchingRoutes(allRoutes, false) + getFilteredByRouteName(s)).distinct()
    }

    /**
     * Strict mode drops substring matches; the first hit in list order is returned, or null when
     * nothing matches.
     */
    fun findExactRouteForUrl(url: String): Route? {
        return getProcessedUrl(url).matchingRoutes(allRoutes, true).firstOrNull()
    }

    private fun getFilteredByRouteName(s: String): List<Route> {
        // No name matches are returned when StringFuzzySearch.create gives null for this input.
        val search = StringFuzzySearch.create(s) ?: return listOf()

        return allRoutes.filter {
            search.matches(it.name)
        }
    }

    companion object {
        /**
         * Checks a single route against raw input using the same processing as the list searches.
         */
        fun routeUrlMatches(route: Route, url: String, strict: Boolean = false): Boolean {
            return getProcessedUrl(url).matches(route, strict)
        }

        /**
         * Check route url (that also can contain {arguments} ) is similar to input url (already preprocessed)
         */
        private fun String.matches(inputUrl: String, strict: Boolean = false): Boolean {
            // The route url is slash-prefixed and lowercased so it compares directly with the
            // candidates from getProcessedUrl, which are built the same way.
            val routeUrl = this.addPrefix("/").lowercase()

            if (routeUrl == inputUrl) return true

            if (routeUrl.contains('{')) {
                // Each {param} becomes a one-segment group, and a {param?} after a slash makes the
                // slash optional too: users/{id}/posts/{post?} becomes
                // /users/([^/]+)/posts(?:/([^/]+))?.
                val routeRegex = routeUrl
                        .replace(Regex("/\\{[^}]+}")) { m ->
                            if (m.value.endsWith("?}")) "(?:/([^/]+))?" else "/([^/]+)"
                        }
                        .replace(Regex("\\{[^}]+}")) { m ->
                            if (m.value.endsWith("?}")) "([^/]+)?" else "([^/]+)"
                        }

                // The trailing (/.*)? accepts deeper paths, so route users/{id} matches /users/5
                // and /users/5/edit but not /users.
                val routeRegexPattern = Regex("^$routeRegex(/.*)?$", RegexOption.IGNORE_CASE)

                if (routeRegexPattern.matches(inputUrl)) {
                    return true
                }
            }

            // Otherwise the route url only needs to contain the candidate, so /user finds
            // /users/{id}.
            if (strict) return false

            // Partial matches
            return routeUrl.contains(inputUrl)
        }

        /**
         * Convert user input (IDE-entered url) to acceptable format.
         *
         * For example, given `https://site.example/uri?foo[bar]=baz`, it will be converted to `/uri`
         */
        private fun getProcessedUrl(input: String): ProcessedUrl {
            val (method, url) = extractHttpMethod(input)

            // Only blank input gets here, and its empty candidate is contained in every route url
            // in non-strict mode.
            if (url.isEmpty()) return ProcessedUrl(method, listOf(""))

            var filter = url
            // The query string is cut off first, so /users?page=2 becomes /users.
            val queryIndex = filter.indexOf('?')
            if (queryIndex != -1) {
                filter = filter.substring(0, queryIndex)
            }

            if (filter.contains("://")) {
                try {
                    filter = URI(filter).path ?: ""
                } catch (_: Exception) {
                }
            } else {
                // Without a scheme, a host cannot be told from a path, so site.example/users/5
                // yields both /site.example/users/5 and /users/5, tried in that order.
                val slashPosition = filter.indexOf('/')
                if (slashPosition > 0) {
                    val urlWithSlashPrefix = filter.addPrefix("/").lowercase()
                    val urlWithoutHost = filter.substring(slashPosition).addPrefix("/").lowercase()
                    return ProcessedUrl(method, listOf(urlWithSlashPrefix, urlWithoutHost))
                }
            }

            val urlWithSlashPrefix = filter.addPrefix("/").lowercase()

            return ProcessedUrl(method, listOf(urlWithSlashPrefix))
        }

        /**
         * "post /users/1" -> HttpMethod=post, url=/users/1
         */
        private fun extractHttpMethod(url: String): Pair<String?, String> {
            // A method counts only when a space follows it: POST /users gives (post, /users),
            // while posts stays a url.
            val trimmed = url.trim().lowercase()
            val httpMethods = listOf("get", "post", "put", "patch", "delete", "options", "head")

            for (method in httpMethods) {
                if (trimmed.startsWith("$method ")) {
                    return Pair(method, trimmed.substring(method.length).trim())
                }
            }

            return Pair(null, trimmed)
        }
    }

    /**
     * Holds the parsed method and candidate paths; the first candidate with any hit decides the
     * result.
     */
    private class ProcessedUrl(
        val httpMethod: String?,
        val urlCandidates: List<String>
    ) {
        fun matches(route: Route, strict: Boolean): Boolean {
            return matchingRoutes(listOf(route), strict).isNotEmpty()
        }

        /**
         * For each candidate, a route is kept when its url matches and either no method was given
         * or any of its methods equals that method in lowercase. A later candidate is tried only
         * when the earlier ones matched nothing.
         */
        fun matchingRoutes(routes: List<Route>, strict: Boolean): List<Route> {
            for (candidate in urlCandidates) {
                val matched = routes.filter {
                    it.url.value.matches(candidate, strict)
                }.filter { route ->
                    httpMethod == null || route.allMethods.any { it.lowercase() == httpMethod }
                }

                if (matched.isNotEmpty()) {
                    return matched
                }
            }

            return listOf()
        }
    }
}
