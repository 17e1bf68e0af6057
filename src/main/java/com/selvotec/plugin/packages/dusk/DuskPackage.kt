/*
 * Registers Dusk support as a project service that keeps one setting, shows it as a checkbox, and
 * offers three class-creation templates. The service is its own persisted state. It is stored in
 * laravel-idea.xml with roaming turned off, and on load the saved values are copied onto the live
 * instance. DuskHelperCodeGenerator reads generateHelperCode, and its constants name the Dusk
 * classes that the generator and the templates refer to.
 */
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
    /**
     * It defaults to on, and the checkbox in addSettings turns it off. When it is off, generate()
     * returns null and the helper file is deleted on the next write.
     */
    var generateHelperCode: Boolean = true

    override val name = "laravel/dusk"
    override val description = PackageDescription(
        "https://github.com/laravel/dusk",
        "Laravel Dusk provides an expressive, easy-to-use browser automation and testing API.",
        "<b>Laravel Idea</b> allows to conveniently create Dusk tests, pages and components.",
    )

    override fun getState() = this
    /**
     * The loaded values are copied onto this instance rather than replacing it, so anyone holding
     * the service sees the restored setting.
     */
    override fun loadState(state: DuskPackage) = XmlSerializerUtil.copyBean(state, this)

    override fun addSettings(container: FormContainer) {
        // The getter and setter lambdas read and write generateHelperCode directly, so a change in
        // the form updates the live value that gets persisted.
        container.add(
            BooleanContainerEditor(
                "Advanced completion for pages and components",
                { generateHelperCode },
                { generateHelperCode = it }
            ),
        )
    }

    /**
     * The getter builds a new list each time the property is read.
     */
    override val codeGenerations: List<StandardClassCodeGenerationSettings> get() {
        return listOf(
            StandardClassCodeGenerationSettings(
                id = "createDuskTest",
                title = "Create Dusk Test",
                defaultNamespace = "",
                defaultBaseClass = "Tests\\DuskTestCase",
                classSuffix = "Test",
                templateName = "Laravel Ideal Dusk Test",
                options = listOf(
                    CheckboxOption("createDuskTest.migrations", "Database migrations", "DATABASE_MIGRATIONS", false)
                ),
                fallbackBaseClass = "\\Laravel\\Dusk\\TestCase"
            ),

            StandardClassCodeGenerationSettings(
                id = "createDuskPage",
                title = "Create Dusk Page",
                defaultNamespace = "",
                defaultBaseClass = "Tests\\Browser\\Pages\\Page",
                classSuffix = "",
                templateName = "Laravel Ideal Dusk Page",
                fallbackBaseClass = pageFqn
            ),

            StandardClassCodeGenerationSettings(
                id = "createDuskComponent",
                title = "Create Dusk Component",
                defaultNamespace = "",
                defaultBaseClass = "Laravel\\Dusk\\Component",
                classSuffix = "",
                templateName = "Laravel Ideal Dusk Component",
            ),
        )
    }

    companion object {
        /**
         * These are fully qualified names with a leading backslash. pageFqn and componentFqn are
         * the roots of the subclass scans, and browserFqn is the parameter type that marks a
         * method as browser-callable.
         */
        const val browserFqn = "\\Laravel\\Dusk\\Browser"
        const val pageFqn = "\\Laravel\\Dusk\\Page"
        const val componentFqn = "\\Laravel\\Dusk\\Component"
    }
}
