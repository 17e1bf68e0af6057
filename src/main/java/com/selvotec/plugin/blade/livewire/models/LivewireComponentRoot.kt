/*
 * Contract for a source of Livewire components: it lists component names and resolves names, class
 * FQNs and views.
 */
package com.selvotec.plugin.blade.livewire.models

import com.intellij.psi.PsiElement

interface LivewireComponentRoot {
    fun getAllComponents(): List<String>
    fun getComponentSources(namespace: String, name: String): List<PsiElement>
    fun getComponentNameFromFqn(fqn: String): String?
    fun getComponentNameFromViewFile(viewPath: String): String?
}
