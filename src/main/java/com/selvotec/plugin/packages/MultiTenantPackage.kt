/*
 * Adds multi-tenancy support: it contributes a migration code generation that writes into
 * database/migrations/tenant and a matching optional step offered during new-model generation.
 */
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
        url = "https://tenancyforlaravel.com/",
        text = "A flexible multi-tenancy package for Laravel.",
        supportString = "<b>Laravel Idea</b> adds a Create Tenant Database Migration code generation."
    )

    /**
     * Built anew on each read; its id is what the new-model post-generation below refers to
     * through generationSettingsId, so the two strings must stay equal.
     */
    override val codeGenerations: List<DatabaseMigrationCodeGenerationSettings> get() = listOf(
        DatabaseMigrationCodeGenerationSettings(
            id = "createTenantMigration",
            title = "Create Tenant Database Migration",
            directory = "database/migrations/tenant",
        )
    )

    /**
     * Unchecked by default, so the tenant migration is only created when the user selects it
     * during new-model generation.
     */
    override fun getNewModelPostGenerations(settings: LaravelIdeaSettings): List<NewModelPostGeneration> = listOf(
        NewModelDatabaseMigrationPostGeneration(
            settings = settings,
            id = "tenancy_migrations",
            generationSettingsId = "createTenantMigration",
            title = "Tenant Migration",
            checkedByDefault = false,
        )
    )
}
