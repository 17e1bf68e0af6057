package com.selvotec.plugin.packages.fractal

import com.intellij.openapi.components.Service
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class FractalPackage : BasePackageSupport() {
    override fun getName(): String = "league/fractal"

    override fun getDescription(): PackageDescription {
        return PackageDescription(
            "https://fractal.thephpleague.com",
            "Fractal provides a presentation and transformation layer for complex data output.",
            "<b>Laravel Idea</b> generates Fractal transformers for Eloquent models with all fields and relations."
        )
    }

    override fun getCodeGenerations(): List<FractalTransformerCodeGenerationSettings> {
        return listOf(FractalTransformerCodeGenerationSettings())
    }
}
