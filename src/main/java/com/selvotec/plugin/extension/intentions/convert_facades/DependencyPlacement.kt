/*
 * Says whether a new dependency goes into the constructor or a method.
 */
package com.selvotec.plugin.extension.intentions.convert_facades

enum class DependencyPlacement {
    CONSTRUCTOR,
    METHOD
}
