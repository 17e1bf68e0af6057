package com.selvotec.plugin.routing.models

import com.intellij.psi.NavigatablePsiElement
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

interface RouteTarget {
    // Serialized form of the target
    fun convertToString(): String

    // Element to navigate to
    fun navigateElement(settings: LaravelIdeaSettings): NavigatablePsiElement? = null

    // Whether the route has a controller associated with it that can be used for getting methods
    fun isValidInlayTarget(): Boolean

    // Adds text to the route -> controller arrow
    fun inlayText(): String = ""

    /**
     * By default group namespace and controller do not affect the target.
     */
    operator fun plus(routeGroupInfo: RouteGroupInfo): RouteTarget {
        return this
    }

    /**
     * Returning null here makes RouteGroupInfo.minus return null; the default never rejects.
     */
    operator fun minus(routeGroupInfo: RouteGroupInfo): RouteTarget? {
        return this
    }

    companion object {
        /**
         * Serializes to an empty string and is never a valid inlay target.
         */
        val EMPTY = object : RouteTarget { override fun convertToString() = ""; override fun isValidInlayTarget() = false }
    }
}
