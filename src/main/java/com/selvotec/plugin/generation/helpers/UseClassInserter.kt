/*
 * Adds PHP use statements for classes that generated code refers to and returns the name to write
 * for each. Imports already present in the use-operator scope around the given element seed a
 * usage set, so a class that is already imported or in the current namespace gets no new
 * statement. With autoReformat off, new imports are only queued until reformat() is called.
 */
package com.selvotec.plugin.generation.helpers

import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil
import com.jetbrains.php.lang.psi.elements.PhpNamespace
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.PhpUseList
import com.jetbrains.php.refactoring.PhpAliasImporter
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getPossibleClassFqn
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed

class UseClassInserter(
    psiElement: PsiElement,
    private val autoReformat: Boolean = true
) {
    private val scopeForUseOperator: PhpPsiElement? by lazy {
        PhpCodeInsightUtil.findScopeForUseOperator(psiElement)
    }

    // Class names already imported in the current scope
    private val set: ClassUsagesSet by lazy {
        val set = ClassUsagesSet(Fqn(namespace))

        // With no scope, no existing imports are read.
        scopeForUseOperator?.let {
            val imports = PhpCodeInsightUtil.collectImports(it).flatMap { it.declarations.toList() }

            imports.forEach { phpUse ->
                val aliasName = phpUse.aliasName
                val possibleClassFqn = phpUse.declaredType.getPossibleClassFqn() ?: return@forEach

                val fqn = Fqn(possibleClassFqn)

                // Aliased imports are registered under their alias so later lookups reuse it.
                if (aliasName != null) {
                    set.addWithPreferredAlias(fqn.presentableFqn, aliasName)
                } else {
                    set.add(fqn)
                }
            }
        }

        set
    }

    /**
     * Empty when there is no scope or the scope is not a namespace.
     */
    val namespace: String get() = (scopeForUseOperator as? PhpNamespace)?.fqn ?: ""

    private val reformatQueue: MutableList<Fqn> = mutableListOf()

    fun getFqnFromName(name: String): Fqn? {
        // Any '/' in the stored name becomes '\' before the namespace is normalized.
        return set.getFqnByName(name)?.let { Fqn(it.replace('/', '\\').getNormalizedNamespace()) }
    }

    fun insertFqn(fqn: Fqn): String {
        return internalInsertFqn(fqn) { set.add(fqn) }
    }

    fun insertFqnWithSuffix(fqn: Fqn, suffix: String): String {
        return internalInsertFqn(fqn) { set.addWithSuffix(fqn, suffix) }
    }

    private fun internalInsertFqn(fqn: Fqn, getClassName: () -> String): String {
        // A class already known to the set returns its existing name without calling getClassName
        // or writing a statement.
        set.getNameByFqn(fqn)?.let { return it }
        val className = getClassName()

        // Classes in the same namespace are registered in the set but need no import.
        if (fqn.namespace.value == namespace) {
            return className
        }

        // Without a scope there is nowhere to put the statement, so generation fails.
        val scope = scopeForUseOperator ?: throw CodeGenerationFailed.somethingWentWrong()
        // When the chosen name differs from the class's short name, as after adding a suffix, the
        // use statement carries it as an alias.
        if (fqn.className == className) {
            PhpAliasImporter.insertUseStatement(fqn.value, scope)
        } else {
            PhpAliasImporter.insertUseStatement(fqn.value, className, scope)
        }

        if (autoReformat) {
            reformatFqn(fqn)
        } else {
            reformatQueue.add(fqn)
        }

        return className
    }

    fun reformat() {
        if (reformatQueue.isEmpty()) {
            return
        }

        if (scopeForUseOperator == null) {
            return
        }

        reformatQueue.forEach {
            reformatFqn(it)
        }
    }

    private fun reformatFqn(fqn: Fqn) {
        val scope = scopeForUseOperator ?: return

        PsiTreeUtil.findChildrenOfType(scope, PhpUseList::class.java)
            .forEach { useList ->
                if (useList.declarations.any { it.fqn == fqn.value }) {
                    CodeStyleManager.getInstance(scope.project).reformat(useList)
                }
            }
    }
}
