/*
 * Builds the Translation settings form for a project. Each editor reads its value from, and writes
 * it back to, the project's LaravelIdeaSettings translation section through its getValue and
 * saveValue lambdas. The directory field uses OptionalDirectoryValidator and the namespace field
 * uses NullValidator. The preview-style combo box is listed as a dependant of the "Preview
 * translation values" checkbox inside a ConditionalEditor.
 */
@file:JvmName("LaravelIdeaTranslationSettingsFormKt")

package com.selvotec.plugin.translation.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.OptionalDirectoryValidator
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ComboBoxContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.container.editors.conditional.ConditionalEditor
import com.lorlalin.plugin_pack.ui.NullValidator

/**
 * The translation settings object is fetched once here. Every lambda captures that same instance,
 * so all reads and writes go to it instead of looking it up again.
 */
internal fun createContainer(project: Project): FormContainer {
  val container = createFormContainer()
  val translation = LaravelIdeaSettings.getInstance(project).translation
  // Each combo pair maps a stored value to its label. For example, choosing "Whole function call"
  // saves "call", and defaultValue "key" refers to the stored value, not the label.
  container.add(
      StringContainerEditor(
          "Default translations directory",
          getValue = { translation.defaultPath },
          saveValue = { translation.defaultPath = it },
          validator = OptionalDirectoryValidator()
      ),
      StringContainerEditor(
          "Default translations namespace",
          getValue = { translation.defaultNamespace },
          saveValue = { translation.defaultNamespace = it },
          validator = NullValidator.INSTANCE
      ),
      BooleanContainerEditor(
          "Complete translations from vendor packages",
          getValue = { translation.includeVendorTranslations },
          saveValue = { translation.includeVendorTranslations = it }
      ),
      ConditionalEditor(
          selectableEditor = BooleanContainerEditor(
              "Preview translation values",
              getValue = { translation.previewTranslationValues },
              saveValue = { translation.previewTranslationValues = it }
          ),
          dependantEditors = listOf(
              ComboBoxContainerEditor(
                  "Preview in",
                  getValue = { translation.previewTranslationValuesStyle },
                  saveValue = { translation.previewTranslationValuesStyle = it },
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
