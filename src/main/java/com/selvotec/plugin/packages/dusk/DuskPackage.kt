package com.selvotec.plugin.packages.dusk

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.settings.classGeneration.StandardClassCodeGenerationSettings
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor

@Service(Service.Level.PROJECT)
@State(name = "DuskPackage", storages = [Storage("laravel-idea.xml", roamingType = RoamingType.DISABLED)])
class DuskPackage : BasePackageSupport(), PersistentStateComponent<DuskPackage> {
    var generateHelperCode: Boolean = true

    override fun getName() = "laravel/dusk"
    override fun getDescription() = PackageDescription(
        "https://github.com/laravel/dusk",
        "Laravel Dusk provides an expressive, easy-to-use browser automation and testing API.",
        "<b>Laravel Idea</b> allows to conveniently create Dusk tests, pages and components.",
    )

    override fun getState() = this
    override fun loadState(state: DuskPackage) = XmlSerializerUtil.copyBean(state, this)

    override fun addSettings(container: FormContainer) {
        container.add(
            BooleanContainerEditor(
                "Advanced completion for pages and components",
                { generateHelperCode },
                { generateHelperCode = it }
            ),
        )
    }

    override fun getCodeGenerations(): List<StandardClassCodeGenerationSettings> {
        return listOf(
            StandardClassCodeGenerationSettings(
                actionId = "createDuskTest",
                actionName = "Create Dusk Test",
                schemaName = "",
                defaultClassFqn = "Tests\\DuskTestCase",
                classSuffix = "Test",
                dialogTitle = "Laravel Ideal Dusk Test",
                options = listOf(
                    CheckboxOption("createDuskTest.migrations", "Database migrations", "DATABASE_MIGRATIONS", false)
                ),
                parentFqn = "\\Laravel\\Dusk\\TestCase"
            ),

            StandardClassCodeGenerationSettings(
                actionId = "createDuskPage",
                actionName = "Create Dusk Page",
                schemaName = "",
                defaultClassFqn = "Tests\\Browser\\Pages\\Page",
                classSuffix = "",
                dialogTitle = "Laravel Ideal Dusk Page",
                parentFqn = pageFqn
            ),

            StandardClassCodeGenerationSettings(
                actionId = "createDuskComponent",
                actionName = "Create Dusk Component",
                schemaName = "",
                defaultClassFqn = "Laravel\\Dusk\\Component",
                classSuffix = "",
                dialogTitle = "Laravel Ideal Dusk Component",
            ),
        )
    }

    companion object {
        const val browserFqn = "\\Laravel\\Dusk\\Browser"
        const val pageFqn = "\\Laravel\\Dusk\\Page"
        const val componentFqn = "\\Laravel\\Dusk\\Component"
    }
}
