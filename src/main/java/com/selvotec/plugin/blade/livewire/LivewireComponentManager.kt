/*
 * Answers Livewire component queries (names, source elements, parameters, parameter completions
 * and types, tag names) by passing each one to livewireSettings.components. The manager adds only
 * two things of its own: it can wrap parameters in a kebab-case decorator, and it turns a class's
 * single optional tag into a list.
 */
package com.selvotec.plugin.blade.livewire

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.components.parameters.KebabCaseViewParametersDecorator
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class LivewireComponentManager(
  settings: LaravelIdeaSettings,
  livewireSettings: LivewireSettings,
) : BaseLivewireComponentManager(settings, livewireSettings) {
  override fun getComponents(): List<String> {
    return livewireSettings.components.componentNames
  }

  override fun getComponentSources(name: String): List<PsiElement> {
    return livewireSettings.components.getComponentSources(name)
  }

  override fun getComponentParameters(name: String): BladeComponentParameters? {
    val parameters = livewireSettings.components.getComponentParameters(name) ?: return null

    // The style is matched as an exact string, so any other value returns the parameters
    // unchanged.
    return if (livewireSettings.xmlAttributeNameStyle == "kebabCase") {
      KebabCaseViewParametersDecorator(parameters)
    } else parameters
  }

  override fun getViewParameterCompletions(
    bladeFile: PsiFile,
    viewName: String,
  ) = livewireSettings.components.getComponentPropertiesForFile(bladeFile, viewName).keys

  override fun getViewParameterType(
    bladeFile: PsiFile,
    parameterName: String,
  ) = livewireSettings.components.getParameterType(bladeFile, parameterName)

  override fun getTagNamesForPhpClass(fqn: String): List<String> {
    // An FQN with no component tag yields an empty list rather than null, and the tag's name is
    // resolved against the plugin settings.
    return livewireSettings.components.getComponentTagFromFqn(fqn)?.let { listOf(it.getName(settings)) } ?: listOf()
  }

  /**
   * Only viewPath drives the lookup; viewName is ignored.
   */
  override fun getTagNamesForViewFile(viewPath: String, viewName: String?): List<String> {
    return livewireSettings.components.getComponentTagFromViewFile(viewPath)
  }
}
