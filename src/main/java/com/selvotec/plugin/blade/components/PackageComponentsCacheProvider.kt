/*
 * Builds a cached summary of the components and paths a package provider class registers, by
 * visiting that class's PSI children.
 */
package com.selvotec.plugin.blade.components

import com.intellij.psi.util.CachedValueProvider
import com.jetbrains.php.lang.psi.elements.PhpClass

internal class PackageComponentsCacheProvider(private val phpClass: PhpClass) : CachedValueProvider<Laravel7BladeComponentManager.PackageProviderComponentsInfo> {
    override fun compute(): CachedValueProvider.Result<Laravel7BladeComponentManager.PackageProviderComponentsInfo>? {
        val visitor = PackageComponentsVisitor()
        phpClass.acceptChildren(visitor)

        // The value is invalidated when the class or any dependency the visitor recorded changes.
        return CachedValueProvider.Result.create(
            Laravel7BladeComponentManager.PackageProviderComponentsInfo(visitor.collectedComponents, visitor.collectedPaths),
            visitor.dependencies + phpClass
        )
    }
}
