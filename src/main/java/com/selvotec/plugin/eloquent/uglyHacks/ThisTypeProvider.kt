/*
 * Supplies a PHP type for $this->member references inside a class, but only when the plugin is
 * enabled and its Eloquent types setting is on. getType returns a signature that names the method
 * or property on the enclosing class. complete and getBySignature add nothing further.
 */
package com.selvotec.plugin.eloquent.uglyHacks

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpNamedElement
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class ThisTypeProvider : PhpTypeProvider4 {
  /**
   * This character identifies the provider among PhpStorm type providers.
   */
  override fun getKey(): Char = '\u8591'
  override fun getType(element: PsiElement): PhpType? {
    val settings = LaravelIdeaSettings.getInstance(element.project)
    // Each gate returns null, which means this provider adds no type for the element.
    if (element !is MemberReference) return null
    if (settings.disabled()) return null
    if (!settings.phpTypes.eloquentTypes) return null
    if (!PhpLangUtil.isThisReference(element.classReference)) return null

    val containingClass = PsiTreeUtil.getParentOfType(element, PhpClass::class.java)
    // A reference outside any class, or inside a class with no fqn, gets no type.
    val containingClassFqn = containingClass?.fqn ?: return null
    val prefix: String
    // Method calls are tagged M and property accesses are tagged P; any other member reference,
    // such as a constant, is skipped.
    when (element) {
      is MethodReference -> prefix = "M"
      is FieldReference -> prefix = "P"
      else -> return null
    }
    // $this->active() in class \App\User gives "#M#C\App\User.active", and $this->name gives
    // "#P#C\App\User.name".
    return PhpType().add("#" + prefix + "#C" + containingClassFqn + "." + element.name)
  }

  override fun complete(expression: String, project: Project): PhpType? {
    return null
  }

  override fun getBySignature(
    expression: String?,
    visited: Set<String?>?,
    depth: Int,
    project: Project?,
  ): MutableCollection<out PhpNamedElement?>? = null
}
