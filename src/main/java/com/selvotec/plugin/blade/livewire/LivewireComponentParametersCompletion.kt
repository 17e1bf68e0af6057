/*
 * Provides completion and go-to-declaration for string literals that name parameters of a Livewire
 * component. It finds the method call that encloses the literal and reads that call's first
 * argument as the component name. It then looks up that component's parameters through the
 * project's LivewireSettings service. Both entry points produce nothing when the service is
 * absent, Livewire is disabled, the argument has no string value, or the component has no
 * parameters. Completion also removes names the duplicate finder reports as already used before
 * adding lookup elements.
 */
package com.selvotec.plugin.blade.livewire

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion

class LivewireComponentParametersCompletion(
  private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
  private val duplicateFinder: DuplicateFinder = ArrayKeysDuplicateFinder.INSTANCE,
) : StringCompletion {
  override fun getGotoTargets(
    context: CompletionContext,
    target: CompletionTarget,
  ): List<PsiElement>? {
    // A disabled Livewire setup is treated the same as a missing service.
    val livewireSettings = context.project.getService(LivewireSettings::class.java)?.takeIf { it.enabled() } ?: return null
    val name = getComponentName(target.element) ?: return null
    // The literal's text is matched against the parameter names, and an unknown name gives no
    // target.
    val element = livewireSettings.components.getComponentParameters(name)?.getElementByName(target.contents) ?: return null

    return listOf(element)
  }

  override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
    val livewireSettings = context.project.getService(LivewireSettings::class.java)?.takeIf { it.enabled() } ?: return
    val name = getComponentName(target.element) ?: return
    val names = livewireSettings.components.getComponentParameters(name)?.all() ?: return

    // For example, if the parameters are {a, b} and a is already used, only b is offered.
    names
      .minus(duplicateFinder.findDuplicates(target))
      .forEach { parameter -> set.addElement(lookupElementFactory.create(parameter, target)) }
  }

  private fun getComponentName(literal: PsiElement): String? {
    // This is the nearest enclosing method call, which may sit several levels above the literal.
    val methodReference = PsiTreeUtil.getParentOfType(literal, MethodReference::class.java) ?: return null
    val reference = methodReference.parameters[0]
    return reference.getStringValue()?.value
  }
}
