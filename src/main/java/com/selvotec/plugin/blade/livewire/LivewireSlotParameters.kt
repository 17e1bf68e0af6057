package com.selvotec.plugin.blade.livewire

import com.intellij.psi.PsiElement
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters

// Parameters offering only "name", with no element to navigate to.
class LivewireSlotParameters internal constructor() : BladeComponentParameters {
  override fun all(): Set<String> {
    return setOf("name")
  }

  /**
   * Always null, so navigating from "name" finds no target.
   */
  override fun getElementByName(parameterName: String): PsiElement? {
    return null
  }
}
