package com.selvotec.plugin.packages

import com.intellij.openapi.components.Service
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.fileGenerations.DatabaseMigrationCodeGenerationSettings
import com.selvotec.plugin.generation.newModel.postGenerations.NewModelDatabaseMigrationPostGeneration
import com.selvotec.plugin.generation.newModel.postGenerations.NewModelPostGeneration
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class MultiTenantPackage : BasePackageSupport() {
    override val name = "stancl/tenancy"

    override val description = PackageDescription(
        site = "https://tenancyforlaravel.com/",
        short = "A flexible multi-tenancy package for Laravel.",
        full = "<b>Laravel Idea</b> adds a Create Tenant Database Migration code generation."
    )

    override fun getCodeGenerations(): List<DatabaseMigrationCodeGenerationSettings> = listOf(
        DatabaseMigrationCodeGenerationSettings(
            name = "createTenantMigration",
            label = "Create Tenant Database Migration",
            directory = "database/migrations/tenant",
        )
    )

    override fun getNewModelPostGenerations(settings: LaravelIdeaSettings): List<NewModelPostGeneration> = listOf(
        NewModelDatabaseMigrationPostGeneration(
            settings = settings,
            migrationsParentDirectoryName = "tenancy_migrations",
            generationName = "createTenantMigration",
            label = "Tenant Migration",
            isSharedTrait = false,
        )
    )
}
