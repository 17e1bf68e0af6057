/*
 * Holds the link, short text and support blurb shown for a package.
 */
package com.selvotec.plugin.packages.models

data class PackageDescription(
    val url: String,
    val text: String,
    val supportString: String,
)
