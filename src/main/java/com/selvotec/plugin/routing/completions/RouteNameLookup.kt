/*
 * Wraps a Route as a completion item. The route name is both the inserted string and the item
 * text, with the HTTP method as tail text, the URL as type text and the route icon.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.selvotec.plugin.routing.models.Route
import icons.LaravelIcons

class RouteNameLookup(private val route: Route) : LookupElement() {
    override fun getLookupString(): String {
        return route.name
    }

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = route.name
        // Two leading spaces keep the HTTP method visually apart from the name in the popup.
        presentation.tailText = "  ${route.httpMethod}"
        presentation.typeText = route.url.value
        presentation.icon = LaravelIcons.route
    }
}
