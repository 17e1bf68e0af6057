@file:JvmName("LaravelIdeaTranslationSettingsFormKt")

package com.selvotec.plugin.translation.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.DirectoryValidator
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ComboBoxContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.container.editors.conditional.ConditionalEditor
import com.lorlalin.plugin_pack.ui.NullValidator

internal fun createContainer(project: Project): FormContainer {
  val container = createFormContainer()
  val translation = LaravelIdeaSettings.getInstance(project).translation
  container.add(
      StringContainerEditor(
          "Default translations directory",
          getter = { translation.defaultPath },
          setter = { translation.defaultPath = it },
          inputValidator = DirectoryValidator(),
          canBeEmpty = true
      ),
      StringContainerEditor(
          "Default translations namespace",
          getter = { translation.defaultNamespace },
          setter = { translation.defaultNamespace = it },
          inputValidator = NullValidator.INSTANCE
      ),
      BooleanContainerEditor(
          "Complete translations from vendor packages",
          getter = { translation.includeVendorTranslations },
          setter = { translation.includeVendorTranslations = it }
      ),
      ConditionalEditor(
          selectable = BooleanContainerEditor(
              "Preview translation values",
              getter = { translation.previewTranslationValues },
              setter = { translation.previewTranslationValues = it }
          ),
          options = listOf(
              ComboBoxContainerEditor(
                  "Preview in",
                  getter = { translation.previewTranslationValuesStyle },
                  setter = { translation.previewTranslationValuesStyle = it },
                  values = listOf(
                      "key" to "Key string",
                      "smartCall" to "Whole function call if no parameters",
                      "call" to "Whole function call"
                  ),
                  defaultValue = "key"
              ),
          )
      )
  )
  return container
}
