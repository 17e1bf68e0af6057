/*
 * Extension that turns a path-like string into an Fqn through createFromString.
 */
package com.selvotec.plugin.common.classNames

fun String.toFqn() = Fqn.createFromString(this)
