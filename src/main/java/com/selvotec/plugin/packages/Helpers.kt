/*
 * Extension helpers that look up a `PackageSupport` service and hand it out, or run code with it,
 * only when it reports itself enabled. A missing service is treated the same as a disabled one.
 * `runWithSettingsAndPackage` also requires the plugin settings not to be disabled, and runs the
 * block with those settings as receiver.
 */
package com.selvotec.plugin.packages

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.models.PackageSupport

inline fun <reified T : PackageSupport> Project.runWithSettingsAndPackage(
	crossinline block: LaravelIdeaSettings.(T) -> Unit
) {
	val settings = LaravelIdeaSettings.getInstance(this)
	// The settings-level switch is checked first, so no service lookup happens when it is
	// disabled.
	if (settings.disabled()) return
	val packageSupport = getService(T::class.java)
	if (packageSupport == null || !packageSupport.enabled()) return
	settings.block(packageSupport)
}

inline fun <reified T : PackageSupport> Project.runIfEnabled(block: T.() -> Unit) {
	val packageSupport = getService(T::class.java) ?: return
	if (packageSupport.enabled()) packageSupport.block()
}

inline fun <reified T : PackageSupport> Project.runIfEnabled(packageClass: Class<T>, block: T.() -> Unit) {
	val packageSupport = getService(packageClass) as? T ?: return
	if (packageSupport.enabled()) packageSupport.block()
}

/**
 * This form works on an instance already at hand, with no service lookup.
 */
inline fun <reified T : PackageSupport> T.runIfEnabled(block: T.() -> Unit) {
	if (!enabled()) return
	block()
}

fun <T : PackageSupport> Project.isPackageEnabled(packageClass: Class<T>): Boolean {
	// A missing service yields false rather than null.
	return getService(packageClass)?.enabled() ?: false
}

fun <T : PackageSupport> Project.getPackageIfEnabled(packageClass: Class<T>): T? {
	return getService(packageClass)?.takeIf { it.enabled() }
}

/**
 * Both settings variants delegate to the project held by the settings.
 */
fun <T : PackageSupport> LaravelIdeaSettings.isPackageEnabled(packageClass: Class<T>): Boolean {
	return project.isPackageEnabled(packageClass)
}

fun <T : PackageSupport> LaravelIdeaSettings.getPackageIfEnabled(packageClass: Class<T>): T? {
	return project.getPackageIfEnabled(packageClass)
}
