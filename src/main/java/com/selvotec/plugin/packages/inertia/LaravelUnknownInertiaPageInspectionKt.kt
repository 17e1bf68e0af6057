/*
 * Chooses which Inertia page directories a new page may be created in, and is used by the
 * create-page quick fix.
 */
@file:JvmName("LaravelUnknownInertiaPageInspectionKt")

package com.selvotec.plugin.packages.inertia

// Prefers exact matches, then any match, and falls back to all directories.
internal fun getSuitDirectories(pageName: String, inertiaPackage: InertiaPackage): List<InertiaPageDirectory> {
    val directories = inertiaPackage.directories
    val variants = directories.filter { it.pageNameSuitsExact(pageName) == true }
    if (variants.isNotEmpty()) {
        return variants
    }

    // Both true and false count here; only a null result from pageNameSuitsExact leaves a
    // directory out of this second pass.
    val variantsWithAnyModule = directories.filter { it.pageNameSuitsExact(pageName) != null }
    if (variantsWithAnyModule.isNotEmpty()) {
        return variantsWithAnyModule
    }

    return directories
}
