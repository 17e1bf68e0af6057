/*
 * Checks RoutesSearch over four routes: loose lookups by a typed url or a route name, exact url
 * matching, and how the parameters of a route url are read.
 */
package com.selvotec.plugin.routing.search

import com.selvotec.plugin.routing.models.Route
import com.selvotec.plugin.routing.models.RouteTarget
import com.selvotec.plugin.routing.models.Url
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RoutesSearchTest {
    private val show = route("users.show", "users/{user}", "GET | HEAD")
    private val store = route("users.store", "/users", "POST")
    private val comments = route("posts.comments", "posts/{post}/comments/{comment?}", "GET | HEAD")
    private val dashboard = route("admin.dashboard", "admin/dashboard", "GET | HEAD")
    /**
     * show and store share the users path, one with a parameter and one with a leading slash.
     * Several lookups below must tell them apart.
     */
    private val search = RoutesSearch(listOf(show, store, comments, dashboard))

    @Test
    fun `urls typed by a user find the routes whose parameters they fill`() {
        // A scheme, host and query are ignored, and case does not matter, so 5 fills {user}. A
        // leading method word limits the routes to that method. A partial path such as /us returns
        // every route whose url starts with it.
        assertEquals(listOf(show), search.findRoutesForUrl("https://app.test/Users/5?tab=posts"))
        assertEquals(listOf(comments), search.findRoutesForUrl("/posts/3/comments"))
        assertEquals(listOf(comments), search.findRoutesForUrl("posts/3/comments/9"))
        assertEquals(listOf(dashboard), search.findRoutesForUrl("app.test/admin/dashboard"))
        assertEquals(listOf(store), search.findRoutesForUrl("POST /users"))
        assertEquals(listOf(show, store), search.findRoutesForUrl("/us"))
        // posts.com is only the start of a route name, and it finds posts.comments.
        assertEquals(listOf(comments), search.findRoutesByString("posts.com"))
        assertEquals(listOf(show, store), search.findRoutesByString("users"))
    }

    @Test
    fun `an exact search matches whole segments and an optional parameter may be left out`() {
        // /users matches store but not show, which needs its parameter. /admin is only part of the
        // dashboard path. No route accepts DELETE, so both lookups give null.
        assertEquals(store, search.findExactRouteForUrl("/users"))
        assertEquals(comments, search.findExactRouteForUrl("/posts/3/comments"))
        assertNull(search.findExactRouteForUrl("/admin"))
        assertNull(search.findExactRouteForUrl("delete /users/5"))
        // In strict mode the {user} segment must be filled.
        assertTrue(RoutesSearch.routeUrlMatches(show, "/users/7", strict = true))
        assertFalse(RoutesSearch.routeUrlMatches(show, "/users", strict = true))
    }

    @Test
    fun `url parameters are read once each, with their optional mark and without bindings`() {
        // This url repeats post, holds a hyphenated name and ends with a slash. Only team and post
        // come back: the binding after the colon is dropped from the name but kept in fullName,
        // the second post is skipped, and not-valid gives no parameter.
        val parameters = Url.create("/teams/{team:slug}/posts/{post?}/{post}/{not-valid}/").getParameters()

        assertEquals(listOf("team" to false, "post" to true), parameters.map { it.name to it.optional })
        assertEquals(listOf("team:slug", "post?"), parameters.map { it.fullName })
    }

    /**
     * Every test route uses the empty target, because only names, urls and methods are searched.
     */
    private fun route(name: String, url: String, method: String) = Route.create(name, url, method, RouteTarget.EMPTY)
}
