/*
 * Project-level support for the laravel-cte query package. It names and describes the package, and
 * in updateDynamicConfig it registers the package's query builder class as a mixin of the Eloquent
 * query builder, so its CTE methods resolve on ordinary queries.
 */
package com.selvotec.plugin.packages.laravel_cte

import com.intellij.openapi.components.Service
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class LaravelCtePackage : BasePackageSupport() {
    override val name: String
        get() = "staudenmeir/laravel-cte"

    override val description: PackageDescription
        get() = PackageDescription(
            "https://github.com/staudenmeir/laravel-cte",
            "A CTE (Common Table Expression) for Laravel.",
            "<b>Laravel Idea</b> provides some completions for CTE queries.",
        )

    /**
     * The settings are not consulted, and the mixin is added on every call.
     */
    override fun updateDynamicConfig(settings: LaravelIdeaSettings, dynamicConfig: LaravelIdeaDynamicConfig) {
        dynamicConfig.helperCode.addClassMixin(
            fqn = EloquentSpecificClasses.queryBuilderFqn,
            mixinFqn = Fqn("\\Staudenmeir\\LaravelCte\\Query\\Builder")
        )
    }
}
