/*
 * Offers completion on Eloquent model member references. A static reference such as Model:: gets
 * the public instance methods of builder mixins declared on the model's helper classes. A $this->
 * reference inside a model class gets the helper classes' own public methods, those same builder
 * mixin methods and the helper classes' public fields. Both paths first derive the model's
 * eloquentInfo and keep only the classes that pass isHelperClass. Each method is then wrapped by
 * PhpMethodLookup with a flag saying whether brackets should be inserted.
 */
package com.selvotec.plugin.eloquent.uglyHacks

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.isHelperClass
import com.selvotec.plugin.common.lookups.PhpMethodLookup
import com.selvotec.plugin.eloquent.eloquentInfo
import icons.LaravelIcons

// Completes builder methods on static model calls, and helper-class members on $this inside a model.
class ThisStaticMethodsCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(
    parameters: CompletionParameters,
    context: ProcessingContext,
    result: CompletionResultSet,
  ) {
    // The completion position is the identifier leaf, so its parent is the member reference being
    // typed; any other parent yields no items.
    val reference = parameters.position.parent as? MemberReference ?: return
    // isStatic separates Foo:: from -> access, and the non-static branch narrows further to $this.
    if (reference.isStatic) {
      addBuilderStaticMethods(reference, result)
    } else {
      addModelThisItems(reference, result)
    }
  }

  private fun addBuilderStaticMethods(reference: MemberReference, result: CompletionResultSet) {
    val classReference = reference.classReference ?: return
    val type = classReference.type ?: return
    val types = type.types ?: return
    // The class reference's resolved type set is mapped to model info; a type not recognised as a
    // model gives null and ends completion.
    val info = types.eloquentInfo(PhpIndex.getInstance(reference.project)) ?: return
    // A MethodReference already has its parentheses, so lookups must not add brackets; other
    // member references get them added.
    val addBrackets = reference !is MethodReference

    result.addAllElements(
      info.phpClasses
        .filter { it.isHelperClass() }
        .flatMap { it.mixins.asList() }
        .filter { it.name.isBuilder() }
        .flatMap { mixin ->
          mixin.methods
            .filter { it.access.isPublic && !it.isStatic }
        }
        .map { method -> PhpMethodLookup.create(method, addBrackets) }
    )
  }

  private fun addModelThisItems(reference: MemberReference, result: CompletionResultSet) {
    // Only $this qualifies; any other receiver returns without adding items.
    if (!PhpLangUtil.isThisReference(reference.classReference)) return

    // The nearest enclosing PHP class is taken as the model whose info is looked up.
    val containingClass = PsiTreeUtil.getParentOfType(reference, PhpClass::class.java) ?: return
    val info = containingClass.eloquentInfo() ?: return
    val helperClasses = info.phpClasses.filter { it.isHelperClass() }
    val addBrackets = reference !is MethodReference

    result.addAllElements(
      helperClasses
        .flatMap { it.ownMethods.asList() }
        .filter { it.access.isPublic && !it.isStatic }
        .map { method -> PhpMethodLookup.create(method, addBrackets) }
    )

    result.addAllElements(
      helperClasses
        .flatMap { it.mixins.asList() }
        .filter { it.name.isBuilder() }
        .flatMap { mixin ->
          mixin.methods
            .filter { it.access.isPublic && !it.isStatic }
        }
        .map { method -> PhpMethodLookup.create(method, addBrackets) }
    )

    result.addAllElements(
      helperClasses
        .flatMap { it.ownFields.asList() }
        .filter { it.modifier.isPublic }
        .map {
          // Fields become plain name lookups with the field icon, and no bracket flag applies to
          // them.
          LookupElementBuilder.create(it.name)
            .withIcon(LaravelIcons.phpField)
        }
    )
  }

  /**
   * Matches by suffix: "UserBuilder" and "User_QB" pass, "BuilderUser" fails, and a null name
   * never matches.
   */
  private fun String?.isBuilder() = this != null && (this.endsWith("Builder") || this.endsWith("_QB"))
}
