package com.selvotec.plugin.packages.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.checkCodeGenerationDefaults
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.packages.models.PackageSupport
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerListEditor

/**
 * Builds the packages settings form as one list editor over the project's package supports.
 * Selecting a package shows a detail container that stacks its status, the package's own settings,
 * and then its description.
 */
internal fun Project.createContainer() = createFormContainer().apply {
    val settings = LaravelIdeaSettings.getInstance(this@createContainer)
    // Lazy, so the defaults check and the sort run only when the list is first read.
    val listValues by lazy {
        settings.checkCodeGenerationDefaults()

        // enabled packages first, then alphabetically by name
        settings.packages.packages.sortedBy { (if (it.enabled()) "a" else "b") + it.name }
    }
    add(
        ContainerListEditor(
            null,
            listValues,
            { it.name },
            {
                // Each package gets a fresh container, and the order of the add calls is the order
                // shown on screen.
                val container = createFormContainer()

                container.add(PackageStatusContainerEditor(it))
                it.addSettings(container)
                container.add(PackageDescriptionContainerEditor(it))

                container
            },
            "LaravelIdea.packageSettings",
            PackageListCellRenderer()
        )
    )
}
