/*
 * Kinds of singleton resource: plain, creatable or destroyable.
 */
package com.selvotec.plugin.routing.resourceMethods

internal enum class SingletonModifier {
    NO, CREATABLE, DESTROYABLE
}
