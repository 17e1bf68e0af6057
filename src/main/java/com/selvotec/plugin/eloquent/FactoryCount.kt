/*
 * Whether a factory call yields one model, many, or either.
 */
package com.selvotec.plugin.eloquent

internal enum class FactoryCount {
    One,
    Many,
    Both,
}
