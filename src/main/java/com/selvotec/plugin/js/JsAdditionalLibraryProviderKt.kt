/*
 * Lists the package libraries the JavaScript library provider offers. Each entry pairs a package
 * support class with a resource path under js.
 */
@file:JvmName("JsAdditionalLibraryProviderKt")

package com.selvotec.plugin.js

import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.ZiggyPackage

internal val libraries: List<PackageLibrary<out BasePackageSupport>> = listOf(
    PackageLibrary(ZiggyPackage::class.java, "js/tighten"),
    PackageLibrary(LivewireSettings::class.java, "js/livewire")
)
