/*
 * Offers completion for class references written under a leading "\Facades" namespace, where the
 * rest of the name is an ordinary PHP class. addCompletions works on the namespace being typed. At
 * the root it offers "Facades". Inside "\Facades\" it strips that prefix, then lists classes and
 * namespaces from PhpIndex. addMethodCompletions handles member access on such a class: it
 * resolves the class without the prefix and offers its public dynamic methods. MyPrefixMatcher
 * gives the index a plain startsWith filter.
 */
package com.selvotec.plugin.facades.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference
import com.selvotec.plugin.common.helpers.getPublicDynamicMethods
import com.selvotec.plugin.common.lookups.PhpMethodLookup
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import icons.LaravelIcons

object RealtimeFacadesCompletion {
  fun addCompletions(leafElement: PsiElement, set: CompletionResultSet) {
    val reference = leafElement.prevSibling as? PhpNamespaceReference ?: return
    val namespace = reference.fullName ?: return

    // Only the bare root "\" gets the "Facades" entry. It then fails the check below and returns.
    if (namespace == "\\") {
      set.addElement(SimpleLookup("Facades", LaravelIcons.phpNamespace, null, false))
    }

    if (!namespace.startsWith("\\Facades\\")) return
    // Only the leading "\Facades" is removed and the trailing backslash stays, so "\Facades\App\"
    // becomes "\App\" and "\Facades\" becomes "\".
    val clearedNamespace = namespace.removePrefix("\\Facades")
    val project = leafElement.project

    if (clearedNamespace == "\\") {
      val index = PhpIndex.getInstance(project)
      index.getAllChildNamespacesFqns("").forEach {
        set.addElement(SimpleLookup(it.removePrefix("\\"), LaravelIcons.phpNamespace, null, false))
      }

      // At the facades root, classes under the configured application namespace are listed with
      // just the leading backslash stripped.
      val applicationClassName = LaravelIdeaSettings.getInstance(project).appNamespaceFqn
      addNamespaceClassesCompletion(project, applicationClassName.value, "\\", set)
    } else {
      // The same string both filters and is stripped, so "\App\" lists "\App\User" as "User".
      addNamespaceClassesCompletion(project, prefixToRemove = clearedNamespace, applicationFacadeNamespacePrefix = clearedNamespace, set)
    }
  }

  private fun addNamespaceClassesCompletion(project: Project, prefixToRemove: String, applicationFacadeNamespacePrefix: String, set: CompletionResultSet) {
    val index = PhpIndex.getInstance(project)
    val matcher = MyPrefixMatcher(prefixToRemove)

    index.getAllClassFqns(matcher).forEach {
      set.addElement(SimpleLookup(it.removePrefix(applicationFacadeNamespacePrefix), LaravelIcons.phpClass, null, false))
    }
  }


  fun addMethodCompletions(methodReference: MemberReference, set: CompletionResultSet) {
    val reference = methodReference.classReference as? ClassReference ?: return
    val classFqn = reference.fqn ?: return

    if (!classFqn.startsWith("\\Facades\\")) return

    val clearedClass = classFqn.removePrefix("\\Facades")
    // Property-style access gets true here, a method call gets false, and the flag goes to each
    // PhpMethodLookup.
    val allowBrackets = methodReference !is MethodReference
    val index = PhpIndex.getInstance(methodReference.project)
    // getAnyByFQN can return several classes, and the methods of every match are flattened into
    // one list.
    val methods = index.getAnyByFQN(clearedClass).flatMap { it.getPublicDynamicMethods() }

    set.addAllElements(methods.map { PhpMethodLookup.create(it, allowBrackets) })
  }


  private class MyPrefixMatcher(prefix: String) : PrefixMatcher(prefix) {
    /**
     * Exact, case-sensitive prefix test, with no other matching rules.
     */
    override fun prefixMatches(name: String): Boolean {
      return name.startsWith(prefix)
    }

    /**
     * Returning the same class keeps startsWith matching when a new prefix is applied.
     */
    override fun cloneWithPrefix(prefix: String): PrefixMatcher {
      return MyPrefixMatcher(prefix)
    }
  }
}
