/*
 * Describes the league/fractal package as a project service and exposes a single code generation,
 * the Fractal transformer generator. Both getters build new description and settings objects on
 * every read instead of caching them.
 */
package com.selvotec.plugin.packages.fractal

import com.intellij.openapi.components.Service
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class FractalPackage : BasePackageSupport() {
    override val name: String = "league/fractal"

    override val description: PackageDescription get() {
        return PackageDescription(
            "https://fractal.thephpleague.com",
            "Fractal provides a presentation and transformation layer for complex data output.",
            "<b>Laravel Idea</b> generates Fractal transformers for Eloquent models with all fields and relations."
        )
    }

    override val codeGenerations: List<FractalTransformerCodeGenerationSettings> get() {
        return listOf(FractalTransformerCodeGenerationSettings())
    }
}
